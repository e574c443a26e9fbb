/*
 * Static helpers the Robolectric tests share; waitFor and latestToast both idle the main looper
 * first, because the screens post their results to it from background threads.
 */
package com.app.superphotoframer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's folder, photo files, permissions and waiting for threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The folder MainActivity lists and the screens save into. */
    public static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Super Photo Framer");
    }

    /** Writes a JPEG of one colour. */
    public static File writeJpeg(File file, int color, int width, int height) throws IOException {
        // Creates any missing parent folders; the result of mkdirs is not checked, so a failure
        // shows only when the stream opens.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is still lossy JPEG, so readers compare colours with a tolerance rather
            // than exactly.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static void grant(String... permissions) {
        // Grants on the application's shadow, so checks made by any activity in the test see the
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the main looper until the condition holds, while other threads (Glide, executors) work. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds with a 20 ms sleep each, about 10 s plus idling time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping between checks gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** FileProvider keeps its roots in a static cache that outlives a test's temporary folders. */
    public static void resetFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, reached by reflection; clearing it makes the next
        // getUriForFile build its roots again.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
