/*
 * Writes an info log line under the tag CameraState when the camera opens or closes, and does
 * nothing else.
 */
package unnamed;

import android.util.Log;

import com.dranevex.superphotoframer.camera.CameraActivity;
import com.otaliastudios.cameraview.CameraListener;

/** Logs the camera's opening and closing. */
public class CameraStateListener extends CameraListener {

    private static final String TAG = "CameraState";

    public CameraStateListener(CameraActivity activity) {
    }

    @Override
    public void onCameraOpened() {
        // Visible in logcat at info level.
        Log.i(TAG, "camera opened");
    }

    @Override
    public void onCameraClosed() {
        Log.i(TAG, "camera closed");
    }
}
