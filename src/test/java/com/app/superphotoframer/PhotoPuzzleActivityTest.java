/*
 * Drives the photo puzzle screen under Robolectric with native graphics, so drawn and saved
 * bitmaps hold real pixels that the tests can sample. Each test opens the screen through
 * PhotoPuzzleActivity.start, usually with a red JPEG that becomes the only sticker. It then
 * presses buttons, answers the storage request and waits on the main looper until background work
 * leaves a toast, a file or a started activity. Touches go through drag, popup choices through
 * pick, and colour checks through near, which allows for JPEG loss.
 */
package com.app.superphotoframer;

import static com.app.superphotoframer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.superphotoframer.activity.PhotoPuzzleActivity;
import com.app.superphotoframer.activity.PhotosActivity;
import com.app.superphotoframer.widget.PhotoStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.PopupPanel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPuzzleActivityTest {

    /**
     * Kept in the order the activity requests the permissions, because answer compares the two
     * arrays with assertArrayEquals.
     */
    private final String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Going through a plain host activity gives the exact intent that start builds, extras
     * included; setup then creates, starts and resumes the screen.
     */
    private PhotoPuzzleActivity open(String path) {
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        PhotoPuzzleActivity.start(from, path);
        return Robolectric.buildActivity(PhotoPuzzleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private PhotoPuzzleActivity openRed() throws Exception {
        // The photo is written beside the app folder, not in it, so later counts of the app
        // folder's files see only what the screen saved.
        PhotoPuzzleActivity a = open(writeJpeg(new File(appFolder().getParent(), "red.jpg"), Color.RED, 120, 90).getPath());
        waitFor(() -> a.stickerView.stickers.size() == 1);
        return a;
    }

    private static void drag(View v, float x, float y, float dx, float dy) {
        // Sends DOWN at (x, y), MOVE at (x+dx, y+dy) and UP at (x+2dx, y+2dy); with dx and dy of
        // zero it is a tap. The tests expect only the MOVE to shift a sticker: dy=100 moves it by
        // 100, not 200.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            x += dx;
            y += dy;
        }
    }

    private static void pick(PopupPanel panel, int i) {
        View content = panel.window.getContentView();
        assertTrue(panel.window.isShowing());
        // Measures with an unspecified spec and lays the content out 2000 px wide, so the children
        // have bounds before one of them is clicked.
        content.measure(0, 0);
        content.layout(0, 0, 2000, content.getMeasuredHeight());
        ((ViewGroup) content).getChildAt(i).performClick();
        assertFalse(panel.window.isShowing());
    }

    private static boolean near(int c, int e) {
        // Sums the per-channel differences and ignores alpha; (250, 5, 5) against pure red gives
        // 5+5+5=15, under 60, so it counts as near.
        return Math.abs(Color.red(c) - Color.red(e)) + Math.abs(Color.green(c) - Color.green(e)) + Math.abs(Color.blue(c) - Color.blue(e)) < 60;
    }

    private void answer(Activity a, int result) {
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // A result of 0 is the granted value; granting before the callback lets the activity's own
        // permission check pass, while -1 answers with a denial.
        if (result == 0) grant(storage);
        a.onRequestPermissionsResult(1, storage, new int[]{result, result});
    }

    @Test
    public void addsTwoPhotosPicksAColourAndSavesBoth() throws Exception {
        PhotoPuzzleActivity a = openRed();
        PhotoStickerView sv = a.stickerView;
        a.findViewById(R.id.btnPuzzleAddPhoto).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhotosActivity.class.getName(), picker.getComponent().getClassName());
        // Start type 2 is the picker mode that returns one path under ayrKjeKrbImage, which is the
        // result supplied below.
        assertEquals(2, picker.getIntExtra("AYR_KJE_KRB_STARTTYPE", -1));
        File blue = writeJpeg(new File(a.getCacheDir(), "b.jpg"), Color.BLUE, 60, 60);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(a.getString(R.string.ayrKjeKrbImage), blue.getPath()));
        waitFor(() -> sv.stickers.size() == 2);
        RectF r = sv.stickers.get(0).getMappedBounds(), b = sv.stickers.get(1).getMappedBounds();
        drag(sv, b.centerX(), b.centerY(), 0, 100);
        // The expected bounds move by 100 as well, so b now marks where the blue sticker must
        // appear in the saved image.
        b.offset(0, 100);
        assertEquals(b, sv.stickers.get(1).getMappedBounds());

        a.findViewById(R.id.btnPuzzleCanvas).performClick();
        pick(a.colorPicker, 4);
        a.findViewById(R.id.btnPuzzleSave).performClick();
        answer(a, 0);
        waitFor(() -> "Saved".equals(latestToast()));
        File[] files = appFolder().listFiles();
        assertEquals(1, files.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        // The saved image is twice the canvas size, so view coordinates are doubled below; the +20
        // and +40 step inside each sticker's top edge.
        assertEquals(a.canvasLayout.getWidth() * 2, out.getWidth());
        assertEquals(a.canvasLayout.getHeight() * 2, out.getHeight());
        // Pixel (4, 4) is expected to show the background colour picked at index 4, not a sticker.
        assertTrue(near(out.getPixel(4, 4), 0xFF43A047));
        assertTrue(near(out.getPixel((int) r.centerX() * 2, (int) r.top * 2 + 20), Color.RED));
        assertTrue(near(out.getPixel((int) b.centerX() * 2, (int) b.top * 2 + 40), Color.BLUE));
    }

    @Test
    public void savingLocksTheCanvasThenCornersScaleAndRemove() throws Exception {
        PhotoPuzzleActivity a = openRed();
        PhotoStickerView sv = a.stickerView;
        RectF r = sv.stickers.get(0).getMappedBounds();
        // Granting before Save lets the save start without a request, so the drags below arrive
        // while it is still running.
        grant(storage);
        a.findViewById(R.id.btnPuzzleSave).performClick();
        // Neither moving the centre nor tapping the top-left corner may change the sticker while
        // the save runs.
        drag(sv, r.centerX(), r.centerY(), 30, 30);
        drag(sv, r.left, r.top, 0, 0);
        assertEquals(r, sv.stickers.get(0).getMappedBounds());

        waitFor(() -> "Saved".equals(latestToast()));
        // Once the save is done, dragging the bottom-right corner scales the sticker and tapping
        // the top-left corner removes it.
        drag(sv, r.right, r.bottom, 20, 20);
        RectF scaled = sv.stickers.get(0).getMappedBounds();
        assertTrue(scaled.width() > r.width() + 20 && scaled.height() > r.height() + 10);
        drag(sv, scaled.left, scaled.top, 0, 0);
        assertTrue(sv.stickers.isEmpty());
    }

    @Test
    public void backgroundAndColourReplaceEachOther() {
        PhotoPuzzleActivity a = open("");
        waitFor(() -> a.canvasLayout.getWidth() > 0);
        assertTrue(a.stickerView.stickers.isEmpty());
        a.findViewById(R.id.btnPuzzleCanvas).performClick();
        pick(a.colorPicker, 2);
        a.findViewById(R.id.btnPuzzlePhoto).performClick();
        pick(a.panel, 1);
        assertEquals(1, a.panel.adapter.getSelectedPosition());
        waitFor(() -> a.imageView.getDrawable() != null);
        Bitmap shown = Bitmap.createBitmap(a.canvasLayout.getWidth(), a.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        a.canvasLayout.draw(new Canvas(shown));
        int green = BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_green).getPixel(9, 9);
        // The second check shows the bg_green pixel differs from 0xFFE53935, so a match means the
        // image, not the colour picked earlier at index 2, is showing.
        assertTrue(near(shown.getPixel(9, 9), green) && !near(green, 0xFFE53935));

        a.findViewById(R.id.btnPuzzleCanvas).performClick();
        pick(a.colorPicker, 5);
        // Picking a colour after a background hides the image view, clears the panel's selection
        // to -1 and sets the colour as a ColorDrawable.
        assertEquals(View.GONE, a.imageView.getVisibility());
        assertEquals(-1, a.panel.adapter.getSelectedPosition());
        assertEquals(0xFF1E88E5, ((ColorDrawable) a.canvasLayout.getBackground()).getColor());
    }

    @Test
    public void exportSharesTheCaptureThroughTheFileProvider() throws Exception {
        // Cleared first because FileProvider's static cache can still hold roots from an earlier
        // test's folders.
        TestSupport.resetFileProvider();
        PhotoPuzzleActivity a = openRed();
        grant(storage);
        a.findViewById(R.id.btnPuzzleExport).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Export starts a chooser; the SEND intent it wraps carries the capture as a content URI
        // from the app's FileProvider authority.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.app.superphotoframer.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals(a.canvasLayout.getWidth() * 2, BitmapFactory.decodeFile(a.tempImagePath).getWidth());
        // list() gives null because the folder was never created: exporting writes only the
        // temporary image.
        assertNull(appFolder().list());
    }

    @Test
    public void leavingAfterASaveEndsTheSaveThreads() throws Exception {
        grant(storage);
        var screen = Robolectric.buildActivity(PhotoPuzzleActivity.class).setup();
        waitFor(() -> screen.get().canvasLayout.getWidth() > 0);
        screen.get().findViewById(R.id.btnPuzzleSave).performClick();
        waitFor(() -> "Saved".equals(latestToast()));
        // destroy has to shut the save executor down; awaitTermination returns false if its
        // threads are still running after a second.
        assertTrue(screen.destroy().get().executor.awaitTermination(1, TimeUnit.SECONDS));
    }

    @Test
    public void storageDeniedShowsTheReasonAndWritesNothing() {
        PhotoPuzzleActivity a = open("");
        a.findViewById(R.id.btnPuzzleSave).performClick();
        answer(a, -1);
        assertEquals(a.getString(R.string.asResPerWritExterStoraForSaveImap), latestToast());
        assertNull(appFolder().list());
    }
}
