/*
 * Sets the album panel of the given picker to GONE when an animation ends, so the panel stays on
 * screen for the whole slide-out and leaves the layout only afterwards.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.app.superphotoframer.activity.PhotosActivity;

/** Hides the picker's album panel when its slide-out animation ends. */
public class PanelHideListener extends AnimatorListenerAdapter {

    private final PhotosActivity activity;

    public PanelHideListener(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        PhotosActivity.getAlbumPanel(activity).setVisibility(View.GONE);
    }
}
