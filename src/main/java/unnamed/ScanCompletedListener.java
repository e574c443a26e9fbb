/*
 * Ignores which path and URI were scanned and runs a full album load again with the activity's own
 * loader and callback, so the new photo appears through the usual load path.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.app.superphotoframer.activity.PhotosActivity;

/** Reloads the picker's albums once a new photo is in MediaStore. */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    private final PhotosActivity activity;

    public ScanCompletedListener(PhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        PhotosActivity.getPhotoLoader(activity).load(activity, PhotosActivity.getLoadCallback(activity));
    }
}
