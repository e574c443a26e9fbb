/*
 * Takes the JPEG bytes from the camera and hands the write to CameraActivity's executor, storing
 * the returned Future through setPendingTask. The bytes are written out as they are, without
 * decoding.
 */
package unnamed;

import android.media.MediaScannerConnection;

import com.app.superphotoframer.R;
import com.dranevex.superphotoframer.camera.CameraActivity;
import com.otaliastudios.cameraview.CameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a taken picture as a JPEG in the app's folder, on the camera screen's executor. */
public class PictureTakenListener extends CameraListener {

    private final CameraActivity activity;

    public PictureTakenListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] jpeg) {
        CameraActivity.setPendingTask(activity, CameraActivity.getExecutor(activity).submit(() -> {
            // saveDir is joined to the prefix with no separator, so it must end with one; the
            // millisecond time orders names by when they were taken.
            File file = FileUtils.createFile(activity.saveDir + activity.getString(R.string.camera_file_prefix)
                    + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            } catch (IOException e) {
                // On failure the exception text is toasted and the media scan is skipped.
                activity.hideLoading();
                ToastUtils.showMessage(e.toString());
                return;
            }
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
            activity.hideLoading();
            ToastUtils.show(R.string.saved);
        }));
    }
}
