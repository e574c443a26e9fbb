/*
 * Unlocks the puzzle canvas with lockCanvas(false) so editing can go on, then shows the saved
 * toast.
 */
package unnamed;

import com.app.superphotoframer.R;
import com.app.superphotoframer.activity.PhotoPuzzleActivity;

/** Runs on the main thread once the puzzle is saved. */
public class PuzzleSavedRunnable implements Runnable {

    private final PhotoPuzzleActivity activity;

    public PuzzleSavedRunnable(PhotoPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lockCanvas(false);
        ToastUtils.show(R.string.saved);
    }
}
