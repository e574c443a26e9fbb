/*
 * A Glide target that passes the decoded bitmap straight to PhotoPuzzleActivity.setBitmap; it owns
 * no view of its own.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.superphotoframer.activity.PhotoPuzzleActivity;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Adds a loaded photo to the puzzle as a new sticker. */
public class PuzzleImageTarget extends CustomTarget<Bitmap> {

    private final PhotoPuzzleActivity activity;

    public PuzzleImageTarget(PhotoPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        activity.setBitmap(resource);
    }

    /**
     * Left empty: no placeholder is shown and nothing is taken back from the activity.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
