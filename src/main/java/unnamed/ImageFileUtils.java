/*
 * Static helpers for photo files: a size cap for loading photos, writing a bitmap to disk as a
 * JPEG, and sending a file to other apps. A private constructor keeps it from being made, and it
 * holds no state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.app.superphotoframer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** The largest side, in pixels, that a photo is loaded at. */
    public static int getMaxImageSize() {
        // The cap is the screen width, so on a screen 1080 pixels wide photos load at no more than
        // 1080 pixels on their longest side.
        return AppUtils.getScreenWidth();
    }

    /** Writes the bitmap as a JPEG; a file shown in the gallery is handed to the media scanner. */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean showInGallery) {
        File file = FileUtils.createFile(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 on compress's 0 to 100 scale; false comes back only when opening or
            // closing the stream throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (showInGallery) {
            // The try block has already closed the stream, so the scanner sees the finished file;
            // no MIME types or callback are passed.
            MediaScannerConnection.scanFile(AppUtils.context, new String[]{path}, null, null);
        }
        return true;
    }

    /** Shares the file through the app's FileProvider. */
    public static void shareImageFile(Context context, File file) {
        // The authority is the package name plus a suffix string and must match a FileProvider
        // declared for the app, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + context.getString(R.string.file_provider_suffix), file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
