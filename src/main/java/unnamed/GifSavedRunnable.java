/*
 * Hides the GIF maker's loading view and then shows the saved toast; it keeps only the activity it
 * was built with.
 */
package unnamed;

import com.app.superphotoframer.R;
import com.app.superphotoframer.activity.MakeGifActivity;

/** Runs on the main thread once the GIF is written. */
public class GifSavedRunnable implements Runnable {

    private final MakeGifActivity activity;

    public GifSavedRunnable(MakeGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideLoading();
        ToastUtils.show(R.string.saved);
    }
}
