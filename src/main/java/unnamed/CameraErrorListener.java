/*
 * Listens for camera errors: it clears the spinner started by showLoading and shows the
 * exception's message through ToastUtils.
 */
package unnamed;

import com.dranevex.superphotoframer.camera.CameraActivity;
import com.otaliastudios.cameraview.CameraListener;

/** Ends a failed capture: hides the loading view and shows the error. */
public class CameraErrorListener extends CameraListener {

    private final CameraActivity activity;

    public CameraErrorListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraError(Exception error) {
        // hideLoading may be called from any thread, so the thread the callback arrives on does
        // not matter.
        activity.hideLoading();
        ToastUtils.showMessage(error.getMessage());
    }
}
