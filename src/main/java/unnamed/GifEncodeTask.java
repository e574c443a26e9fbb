/*
 * Builds the GIF from the maker's photos, meant to run off the UI thread. Each photo is decoded
 * twice: once for its bounds, then with a sample size. The first photo that decodes fixes the
 * frame size, and every later one is scaled to that size even if its shape differs. The frames and
 * delay go to encodeGif. This task handles only failure, by hiding the spinner and showing a
 * toast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.app.superphotoframer.R;
import com.app.superphotoframer.activity.MakeGifActivity;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the GIF maker's photos to frames of one size, that of the first photo with its longer
 * side at most MAX_SIDE, and encodes them into a new GIF in the app's folder.
 */
public class GifEncodeTask implements Runnable {

    static final int MAX_SIDE = 480;
    private final MakeGifActivity activity;

    public GifEncodeTask(MakeGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<Bitmap> frames = new ArrayList<>();
        int width = 0;
        int height = 0;
        for (PhotoBean photo : MakeGifActivity.getPhotos(activity)) {
            String path = photo.path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The sample size keeps the decoded side near or above 2×MAX_SIDE. Example: 4000×3000
            // gives 4000/960 = 4, decoding to 1000×750. Photos whose longer side is under 960 get
            // 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / (2 * MAX_SIDE));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Files that fail to decode are skipped, so they neither add a frame nor set the size.
            if (bitmap == null) {
                continue;
            }
            if (frames.isEmpty()) {
                // Continuing the example: 480/1000 = 0.48 gives 480×360. The min with 1 keeps
                // small photos at their size, and max(1, …) keeps each side at least 1.
                float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            }
            // Later photos are stretched to the first frame's size, because the encoder reads
            // every frame at that size.
            frames.add(Bitmap.createScaledBitmap(bitmap, width, height, true));
        }
        // Named by the current time in milliseconds plus the suffix string, in the app's folder.
        File file = new File(activity.saveDir + System.currentTimeMillis() + activity.getString(R.string.gif_suffix));
        file.getParentFile().mkdirs();
        if (!MakeGifActivity.encodeGif(activity, file, MakeGifActivity.getFrameDelay(activity), frames)) {
            activity.hideLoading();
            ToastUtils.show(R.string.save_failed);
        }
    }
}
