/*
 * Every toast is posted to a Handler on the main looper, so worker threads such as the camera
 * executor can call these; the toast appears on a later pass of the main loop.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts that may be shown from any thread. */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(int resId) {
        showMessage(AppUtils.context.getString(resId));
    }

    public static void showMessage(String message) {
        HANDLER.post(() -> Toast.makeText(AppUtils.context, message, Toast.LENGTH_SHORT).show());
    }

    public static void showLongToast(int resId) {
        HANDLER.post(() -> Toast.makeText(AppUtils.context, resId, Toast.LENGTH_LONG).show());
    }
}
