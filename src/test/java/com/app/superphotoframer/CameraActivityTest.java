/*
 * Robolectric tests that drive CameraActivity by clicking its buttons, then check the JPEGs in the
 * app folder, the media scanner's saved paths, the last toast, the loading view and the flash
 * state. Tests that save grant both storage permissions first; the denial test grants none so that
 * the permission request fires.
 */
package com.app.superphotoframer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dranevex.superphotoframer.camera.CameraActivity;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

import unnamed.Facing;
import unnamed.FlashMode;
import unnamed.ToggleState;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    private static File[] saved() {
        // listFiles returns null when the folder does not exist yet; an empty array lets tests
        // assert a length of 0.
        File[] files = TestSupport.appFolder().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    private static void click(CameraActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void near(int expected, int actual) {
        // Red, green and blue may each differ by at most 5, since JPEG compression shifts colours
        // a little; alpha is not compared.
        assertTrue(Math.abs(Color.red(actual) - Color.red(expected)) < 6
                && Math.abs(Color.green(actual) - Color.green(expected)) < 6
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 6);
    }

    @Test
    public void takesAFrontPhotoIntoTheAppFolder() {
        TestSupport.grant(STORAGE);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Switches to the front camera first, so the centre pixel should match
        // CameraView.colorOf(Facing.FRONT).
        click(activity, R.id.camera_toggle);
        click(activity, R.id.photo_take);
        // Saving runs on the activity's executor, so the test polls for the toast instead of
        // asserting at once.
        TestSupport.waitFor(() -> "Saved".equals(TestSupport.latestToast()));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        Bitmap photo = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(activity.cameraView.getWidth(), photo.getWidth());
        assertEquals(activity.cameraView.getHeight(), photo.getHeight());
        near(CameraView.colorOf(Facing.FRONT), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void storageDeniedShowsTheRationaleAndSavesNothing() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        click(activity, R.id.photo_take);
        // A picture taken without permission requests storage, with the write permission first.
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED, given for both permissions.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        // Idling the main looper lets the posted rationale toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.storage_permission_rationale), TestSupport.latestToast());
        assertEquals(0, saved().length);
    }

    @Test
    public void flashButtonTogglesItsIconAndTheCameraFlash() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ImageView flash = activity.findViewById(R.id.flash);
        // Each click flips the tag, the icon resource and the camera's flash mode together,
        // starting from off.
        click(activity, R.id.flash);
        assertSame(ToggleState.ON, flash.getTag());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertSame(FlashMode.ON, activity.cameraView.getFlash());
        click(activity, R.id.flash);
        assertSame(ToggleState.OFF, flash.getTag());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertSame(FlashMode.OFF, activity.cameraView.getFlash());
    }

    @Test
    public void pictureWhileClosedEndsInTheErrorToast() throws Exception {
        TestSupport.grant(STORAGE);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        // Pausing closes the camera, so the click fails at once with a toast instead of starting a
        // save.
        CameraActivity activity = controller.pause().get();
        click(activity, R.id.photo_take);
        assertEquals("The camera is closed", TestSupport.latestToast());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // A short wait gives any stray background write time to appear before the test checks that
        // no file exists.
        Thread.sleep(200);
        assertEquals(0, saved().length);
    }
}
