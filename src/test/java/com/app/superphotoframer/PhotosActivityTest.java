/*
 * Drives the photo picker against a fake MediaStore: Media serves the rows that photo adds for
 * real JPEG files, and open starts PhotosActivity the way callers do, through start and a result
 * request. Tests wait for the album title to read "All photos", then tap grid cells, the album
 * panel and the count button. They check the count text, the selection marks, the album names and
 * the returned result. Media.rows and SelectionManager keep static state that outlives an
 * activity, so setUp clears both before each test.
 */
package com.app.superphotoframer;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.activity.PhotosActivity;
import com.app.superphotoframer.activity.ViewImageActivity;
import com.dranevex.superphotoframer.bean.PhotoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.SelectionManager;

@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest {

    /**
     * Serves queries once registered under authority "media"; only
     * Images.Media.EXTERNAL_CONTENT_URI answers, and every other URI gives null.
     */
    public static class Media extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] cols, String s, String[] args, String order) {
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return null;
            List<ContentValues> sorted = new ArrayList<>(rows);
            // Sorts newest first only for the exact order "date_added DESC"; any other order keeps
            // insertion order. Selection arguments are ignored.
            if ("date_added DESC".equals(order)) sorted.sort((x, y) -> y.getAsLong("date_added").compareTo(x.getAsLong("date_added")));
            MatrixCursor cursor = new MatrixCursor(cols);
            for (ContentValues row : sorted) {
                Object[] values = new Object[cols.length];
                // Each requested column is read from the row by name; a column the row lacks
                // becomes null.
                for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    ActivityController<PhotosActivity> c;
    PhotosActivity a;
    String[] storage = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        SelectionManager.clearSelection();
        Media.rows.clear();
    }

    String photo(String dir, long date) throws Exception {
        // The file lies in dir under external storage and is named by its date, so its parent
        // folder gives the album name: "DCIM/Camera/" gives Camera.
        File f = TestSupport.writeJpeg(new File(Environment.getExternalStorageDirectory(), dir + date + ".jpg"), 0xFFFF0000, 40, 30);
        ContentValues v = new ContentValues();
        v.put("_display_name", f.getName());
        v.put("_data", f.getAbsolutePath());
        v.put("date_added", date);
        v.put("width", 40);
        v.put("height", 30);
        v.put("_size", f.length());
        v.put("mime_type", "image/jpeg");
        Media.rows.add(v);
        return f.getAbsolutePath();
    }

    void open(int mode, String cls) {
        // The provider is registered before the activity starts, so the screen's first query finds
        // it.
        Robolectric.buildContentProvider(Media.class).create("media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotosActivity.start(host, mode, cls);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // start launches the picker for a result with request code 103.
        assertEquals(103, started.requestCode);
        a = (c = Robolectric.buildActivity(PhotosActivity.class, started.intent).setup()).get();
    }

    void loaded() {
        // The extra 500 ms of main-looper time runs work posted after the title changes, so grid
        // cells are laid out before tests read them.
        TestSupport.waitFor(() -> text(R.id.tv_album_title).equals("All photos"));
        idle();
    }

    void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    View child(int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void pick(int i) {
        child(R.id.rv_photos_grid, i).performClick();
        idle();
    }

    boolean marked(int i) {
        // A cell's second child is its selection mark; it is VISIBLE only while that photo is
        // picked.
        return ((ViewGroup) child(R.id.rv_photos_grid, i)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void albumsFromMediaStoreAndTwoPicksComeBack() throws Exception {
        // Dates 100, 300 and 200 give the grid order 300 (Shots), 200, 100 (Camera), newest first,
        // so cell 2 is old.
        String old = photo("DCIM/Camera/", 100), newest = photo("Pictures/Shots/", 300);
        photo("DCIM/Camera/", 200);
        TestSupport.grant(storage);
        open(0, null);
        loaded();
        TestSupport.waitFor(() -> ((ImageView) ((ViewGroup) child(R.id.rv_photos_grid, 2)).getChildAt(0)).getDrawable() != null);
        click(R.id.tv_album_title);
        View panel = a.findViewById(R.id.rl_album_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Shots is listed before Camera, whose newest photo (200) is older than the one in Shots
        // (300); the counts follow each album's photos.
        String[] albums = {"All photos (3)", "Shots (1)", "Camera (2)"};
        for (int i = 0; i < 3; i++) assertEquals(albums[i], ((TextView) child(R.id.rv_albums, i)).getText().toString());
        click(R.id.rl_album_panel);
        assertEquals(View.GONE, panel.getVisibility());

        pick(2);
        // Mode 0 allows up to 60 picks and needs at least 2 before the count button returns them.
        assertEquals("1/60", text(R.id.tv_selected_count));
        assertEquals(View.VISIBLE, vis(R.id.tv_selected_count));
        click(R.id.tv_selected_count);
        assertEquals("Pick at least 2 photos", TestSupport.latestToast());
        assertFalse(a.isFinishing());
        click(R.id.tv_clear);
        assertEquals(View.GONE, vis(R.id.tv_selected_count));
        assertFalse(marked(2));

        // Picks newest, then switches to Camera, whose cells are 200 and 100. Cell 1 there is old,
        // and the count 2/60 shows that the pick made in All photos survived the album change.
        pick(0);
        click(R.id.iv_album_arrow);
        child(R.id.rv_albums, 2).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Camera", text(R.id.tv_album_title));
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_photos_grid)).getAdapter().getItemCount());
        pick(1);
        assertTrue(marked(1));
        assertEquals("2/60", text(R.id.tv_selected_count));
        click(R.id.tv_selected_count);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        List<PhotoBean> result = shadowOf(a).getResultIntent().getParcelableArrayListExtra("AYR_KJE_KRB_IMAGE_FILES");
        assertEquals(2, result.size());
        // Results come back in the order they were picked, not by date.
        assertEquals(newest, result.get(0).path);
        assertEquals(old, result.get(1).path);
        assertTrue(a.isFinishing());
    }

    @Test
    public void singleModesReplaceTheChoiceAndReturnOnePath() throws Exception {
        photo("DCIM/", 300);
        // Dates 300 then 100, so grid cell 1 is old.
        String old = photo("DCIM/", 100);
        TestSupport.grant(storage);
        open(1, ViewImageActivity.class.getName());
        loaded();
        pick(1);
        click(R.id.tv_selected_count);
        // Mode 1 with a class name passes the picked path on to that activity instead of returning
        // it, then finishes.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(old, next.getStringExtra("AYR_KJE_KRB_IMAGEPATH"));
        assertTrue(a.isFinishing());
        // Destroyed before reopening, so c and a can hold the second screen.
        c.destroy();

        open(2, null);
        loaded();
        assertEquals(View.GONE, vis(R.id.tv_selected_count));
        pick(0);
        // In mode 2 a second pick replaces the first: the count stays at 1/1 and cell 0 loses its
        // mark.
        pick(1);
        assertEquals("1/1", text(R.id.tv_selected_count));
        assertFalse(marked(0));
        click(R.id.tv_selected_count);
        assertEquals(old, shadowOf(a).getResultIntent().getStringExtra(a.getString(R.string.ayrKjeKrbImage)));
    }

    @Test
    public void takenPhotoIsSelectedAndCancelledOneIsDeleted() throws Exception {
        TestSupport.resetFileProvider();
        photo("DCIM/", 100);
        TestSupport.grant(storage);
        open(2, null);
        loaded();
        // A grid pick is made first, so the test can see the taken photo replace it.
        pick(0);
        click(R.id.photo_take);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        TestSupport.grant(CAMERA);
        // Pass 0 grants through the permission callback and cancels the capture; pass 1 taps again
        // with the permission already held and accepts the photo.
        for (int ok = 0; ok < 2; ok++) {
            if (ok == 0) a.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{0});
            else click(R.id.photo_take);
            IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            assertEquals(298, capture.requestCode);
            // Before each capture the screen creates one file in the app folder and gives the
            // camera its FileProvider URI. The cancel in pass 0 deletes that file, so pass 1 again
            // finds exactly one.
            File[] files = TestSupport.appFolder().listFiles();
            assertEquals(1, files.length);
            assertEquals(FileProvider.getUriForFile(a, "com.app.superphotoframer.fileprovider", files[0]),
                    capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            if (ok == 0) {
                shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
                assertFalse(files[0].exists());
                continue;
            }
            // Writes the JPEG that the camera app would have left in that file.
            String path = TestSupport.writeJpeg(files[0], 0xFF00FF00, 30, 20).getAbsolutePath();
            shadowOf(a).receiveResult(capture.intent, RESULT_OK, new Intent());
            // Only the accepted photo goes to the media scanner, and it then becomes the single
            // pick that is returned.
            assertEquals(Set.of(path), ShadowMediaScannerConnection.getSavedPaths());
            click(R.id.tv_selected_count);
            assertEquals(path, shadowOf(a).getResultIntent().getStringExtra(a.getString(R.string.ayrKjeKrbImage)));
        }
    }

    @Test
    public void emptyMediaStoreStillGivesAllPhotos() {
        TestSupport.grant(storage);
        open(0, null);
        loaded();
        // With no rows the All photos album still loads, with an empty grid.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_photos_grid)).getAdapter().getItemCount());
    }

    @Test
    public void storageDeniedClosesTheScreen() {
        open(0, null);
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // -1 denies both storage permissions; the screen shows its reason and closes.
        a.onRequestPermissionsResult(1, storage, new int[]{-1, -1});
        assertEquals(a.getString(R.string.storage_permission_rationale), TestSupport.latestToast());
        assertTrue(a.isFinishing());
    }
}
