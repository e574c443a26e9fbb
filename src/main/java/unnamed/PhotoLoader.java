/*
 * load starts a new thread that runs query, stores the finished map in the volatile albumMap
 * field, and then calls the callback on that same thread, not on the main one. Interrupting
 * loadThread stops the cursor loop and skips the callback, though the partial map is still stored.
 * Until the first load finishes, getAlbumMap returns an empty map.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.superphotoframer.R;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads MediaStore's external images, newest first, on its own thread into albums: the
 * "all photos" album first with every image, then one album per folder.
 */
public class PhotoLoader {

    public interface Callback {
        void onLoaded();
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE};

    /**
     * Public so the owner can interrupt it; each load call replaces it with the new thread.
     */
    public Thread loadThread;
    private volatile LinkedHashMap<String, List<PhotoBean>> albumMap = new LinkedHashMap<>();

    public void load(Context context, Callback callback) {
        // The application context is used instead of the caller's, so the thread keeps no
        // reference to an activity.
        Context appContext = context.getApplicationContext();
        loadThread = new Thread(() -> {
            albumMap = query(appContext);
            if (!Thread.currentThread().isInterrupted()) {
                callback.onLoaded();
            }
        });
        loadThread.start();
    }

    public LinkedHashMap<String, List<PhotoBean>> getAlbumMap() {
        return albumMap;
    }

    private static LinkedHashMap<String, List<PhotoBean>> query(Context context) {
        LinkedHashMap<String, List<PhotoBean>> albums = new LinkedHashMap<>();
        List<PhotoBean> all = new ArrayList<>();
        // Put first so the LinkedHashMap iterates it ahead of every folder; a later put on an
        // existing key keeps that key's place.
        albums.put(context.getString(R.string.all_photos), all);
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // With a null cursor the loop never runs and only the empty all-photos album is
            // returned; column indexes follow PROJECTION's order.
            while (cursor != null && cursor.moveToNext() && !Thread.currentThread().isInterrupted()) {
                String path = cursor.getString(1);
                // Same argument order as PhotosActivity: name, path, seconds, width, height, size,
                // duration, mime type.
                PhotoBean photo = new PhotoBean(cursor.getString(0), path, cursor.getLong(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getLong(5), 0L, cursor.getString(6));
                all.add(photo);
                // Albums are keyed by the parent folder's name alone, so same-named folders share
                // one album; the newest photo in DCIM/Camera and then one in Pictures/Screenshots
                // give keys all-photos, Camera, Screenshots.
                String folder = new File(path).getParentFile().getName();
                List<PhotoBean> album = albums.get(folder);
                if (album == null || album == all) {
                    album = new ArrayList<>();
                    albums.put(folder, album);
                }
                album.add(photo);
            }
        }
        return albums;
    }
}
