/*
 * Robolectric tests for the main screen and the image viewer: the saved-file grid and its order,
 * the buttons that start other screens, the camera permission flow, and how the viewer shows a GIF
 * or a JPEG and shares a file. Files go into TestSupport.appFolder with set modification times.
 * Asynchronous work is awaited by idling the main looper and polling with TestSupport.waitFor.
 */
package com.app.superphotoframer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.activity.MainActivity;
import com.app.superphotoframer.activity.MakeGifActivity;
import com.app.superphotoframer.activity.PhotoPuzzleActivity;
import com.app.superphotoframer.activity.ViewImageActivity;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dranevex.superphotoframer.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import unnamed.GifFileEncoder;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static RecyclerView list(MainActivity activity, int count) {
        // Idling the main looper for 500 ms runs posted setup work, then the poll waits until the
        // adapter is attached and exactly count rows are laid out.
        RecyclerView rv = activity.findViewById(R.id.rv_files);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == count);
        return rv;
    }

    private static File jpeg(String name, long time) throws Exception {
        // An 8 by 8 green JPEG; setLastModified lets each test fix the order the main screen sorts
        // by.
        File file = TestSupport.writeJpeg(new File(TestSupport.appFolder(), name), 0xFF00FF00, 8, 8);
        file.setLastModified(time);
        return file;
    }

    @Test
    public void listsSavedFilesNewestFirstOpensTheTappedOneAndReloadsOnResume() throws Exception {
        // Times of 2,000,000, 3,000,000 and 1,000,000 ms make b newest and c oldest, so newest
        // first gives b, a, c.
        File a = jpeg("a.jpg", 2_000_000), b = jpeg("b.jpg", 3_000_000), c = jpeg("c.jpg", 1_000_000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView rv = list(activity, 3);
        assertArrayEquals(new File[]{b, a, c}, MainActivity.getAdapter(activity).files.toArray());

        // The first row is b, so the viewer must receive b's absolute path.
        rv.getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), viewer.getStringExtra("AYR_KJE_KRB_IMAGEPATH"));

        // d is written while the activity is stopped and has the newest time; after restart and
        // resume it must lead the list, which proves the list is read again on return.
        controller.pause().stop();
        File d = jpeg("d.jpg", 4_000_000);
        controller.restart().start().resume();
        list(activity, 4);
        assertEquals(d, MainActivity.getAdapter(activity).files.get(0));
    }

    @Test
    public void missingFolderGivesAnEmptyList() {
        // No file is written, so the app folder does not exist and the grid stays empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void buttonsOpenTheirScreensAndCameraAsksForPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_puzzle).performClick();
        Intent puzzle = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        // The puzzle screen gets an empty image path, not a missing extra.
        assertEquals("", puzzle.getStringExtra("AYR_KJE_KRB_IMAGEPATH"));
        activity.findViewById(R.id.iv_gif).performClick();
        assertEquals(MakeGifActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ll_camera).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears what is left over, so the null check below proves that the denial started
        // nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.camera_permission_rationale), TestSupport.latestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The same request code answered with a grant now starts the camera screen.
        activity.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerAnimatesAGifAndSharesItThroughTheFileProvider() throws Exception {
        TestSupport.resetFileProvider();
        File gif = new File(TestSupport.appFolder(), "made.gif");
        gif.getParentFile().mkdirs();
        // Builds a two-frame 16 by 16 GIF by setting encoder fields directly: the GIF89a header is
        // written, started, repeat and delay are set, then a red and a blue frame are added before
        // finish.
        GifFileEncoder encoder = new GifFileEncoder();
        encoder.out = new FileOutputStream(gif);
        encoder.closeStream = true;
        encoder.writeString("GIF89a");
        encoder.started = true;
        encoder.repeat = 0;
        encoder.delay = 10;
        for (int color : new int[]{0xFFFF0000, 0xFF0000FF}) {
            Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            encoder.addFrame(frame);
        }
        encoder.finish();

        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("AYR_KJE_KRB_IMAGEPATH", gif.getAbsolutePath())).setup().get();
        android.widget.ImageView pvGif = activity.findViewById(R.id.pv_gif);
        // Glide loads in the background, so the test polls until a GifDrawable is in place.
        TestSupport.waitFor(() -> pvGif.getDrawable() instanceof GifDrawable);
        assertEquals(View.VISIBLE, pvGif.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pv_image).getVisibility());
        // Two frames show the file was decoded as an animation, not just as its first image.
        assertEquals(2, ((GifDrawable) pvGif.getDrawable()).getFrameCount());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority has the form ImageFileUtils.shareImageFile builds: the package name plus
        // the provider suffix.
        assertEquals("com.app.superphotoframer.fileprovider", uri.getAuthority());
        // Reading the content URI back must give exactly the GIF file's bytes, which shows the URI
        // points at that file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(gif.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void viewerShowsAJpegInTheZoomableView() throws Exception {
        File jpg = jpeg("still.jpg", 1_000_000);
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("AYR_KJE_KRB_IMAGEPATH", jpg.getAbsolutePath())).setup().get();
        android.widget.ImageView pvImage = activity.findViewById(R.id.pv_image);
        // Polls because the JPEG also loads asynchronously; after that, only the zoomable still
        // view may be visible.
        TestSupport.waitFor(() -> pvImage.getDrawable() != null);
        assertEquals(View.VISIBLE, pvImage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pv_gif).getVisibility());
    }
}
