/*
 * Static helpers: a context slot that BaseActivity.onCreate fills, and the screen width.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public final class AppUtils {

    /** The application context, set when the first screen is created. */
    public static Context context;

    private AppUtils() {
    }

    public static int getScreenWidth() {
        // System resources need no context. The result is the full display width in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
