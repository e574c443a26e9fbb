/*
 * Robolectric tests for the GIF maker: picking photos through a simulated PhotosActivity result,
 * removing them from the grid, the frame delay hint, encoding into the app folder, and writeGif
 * called directly. Output is checked by decoding it with Glide's StandardGifDecoder and comparing
 * colours per channel within a tolerance.
 */
package com.app.superphotoframer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.superphotoframer.activity.MakeGifActivity;
import com.app.superphotoframer.activity.PhotosActivity;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.dranevex.superphotoframer.bean.PhotoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class MakeGifActivityTest {

    private MakeGifActivity activity;
    /**
     * Counts every photo made across pick calls, which gives each file a unique name and a larger
     * size.
     */
    private int picked;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MakeGifActivity.class).setup().get();
    }

    @Test
    public void makesAGifOfThePickedPhotosAtTheDelayTheHintShows() throws Exception {
        int[] colors = {0xFFE02020, 0xFF20C040, 0xFF3050E0};
        // btnPhotoClear picks two photos and btnPhotoAdd adds a third; with three photos the add
        // button is hidden.
        pick(R.id.btnPhotoClear, colors[0], colors[1]);
        pick(R.id.btnPhotoAdd, colors[2]);
        assertEquals(View.GONE, activity.findViewById(R.id.btnPhotoAdd).getVisibility());
        assertEquals(3, grid().getAdapter().getItemCount());
        TextView hint = activity.findViewById(R.id.tvHint);
        assertEquals("Frame delay: 41 ms", hint.getText().toString());
        SeekBar seekBar = activity.findViewById(R.id.sbSize);
        seekBar.setProgress(0);
        assertEquals("Frame delay: 500 ms", hint.getText().toString());
        // The GIF below is made at this 100 ms delay.
        seekBar.setProgress(4);
        assertEquals("Frame delay: 100 ms", hint.getText().toString());

        activity.findViewById(R.id.btnEncodeGif).performClick();
        // Encoding shows the loading view at once and hides it when done, so the test waits for
        // GONE before reading the file.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        TestSupport.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        assertEquals("Saved", TestSupport.latestToast());
        File[] gifs = TestSupport.appFolder().listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        var gif = decode(gifs[0]);
        assertEquals(3, gif.getFrameCount());
        // A Netscape loop count of 0 means the GIF repeats forever.
        assertEquals(0, gif.getNetscapeLoopCount());
        for (int i = 0; i < 3; i++) {
            // advance must come before each frame's delay and pixels are read.
            gif.advance();
            assertEquals(100, gif.getNextDelay());
            var frame = gif.getNextFrame();
            // The photos were 60x40, 90x60 and 120x80, yet every frame is 60x40, the size of the
            // first photo.
            assertEquals("60x40", frame.getWidth() + "x" + frame.getHeight());
            // Sampled at the frame centre, (30, 20), allowing up to 12 per channel for JPEG and
            // palette loss.
            assertTrue(difference(colors[i], frame.getPixel(30, 20)) <= 12);
        }
    }

    @Test
    public void removingPhotosLeavesTooFewForAGifThenTheEmptyState() throws Exception {
        pick(R.id.btnPhotoAdd, 0xFF808080, 0xFF404040);
        tapFirstPhoto();
        assertEquals(1, grid().getAdapter().getItemCount());
        activity.findViewById(R.id.btnEncodeGif).performClick();
        assertEquals("Pick at least 2 photos", TestSupport.latestToast());
        // list() returns null, so the app folder was never created.
        assertNull(TestSupport.appFolder().list());
        assertEquals(View.VISIBLE, grid().getVisibility());

        tapFirstPhoto();
        // Removing the last photo brings the add button back and hides the grid.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPhotoAdd).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
    }

    @Test
    public void writeGifEncodesManyColoursAndRefusesNoOrBadFrames() throws Exception {
        File file = new File(activity.getCacheDir(), "a.gif");
        // An empty list and frames of different sizes both return false and leave no file behind.
        assertFalse(activity.writeGif(file, 100, new ArrayList<>()));
        assertFalse(file.exists());
        var smallerSecond = new ArrayList<>(List.of(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertFalse(activity.writeGif(file, 100, smallerSecond));
        assertFalse(file.exists());

        // Frame one holds seeded random opaque colours, from 0xFF000000 up to but not including
        // -1, which is 0xFFFFFFFF. Frame two is a gradient with red from x, green from y and blue
        // their average; i = 201 gives x 1, y 1 and colour 0xFF010101.
        int[][] pixels = {new Random(1).ints(40000, 0xFF000000, -1).toArray(), IntStream.range(0, 40000)
                .map(i -> 0xFF000000 | i % 200 << 16 | i / 200 << 8 | (i % 200 + i / 200) / 2).toArray()};
        var frames = new ArrayList<Bitmap>();
        for (int[] frame : pixels) {
            frames.add(Bitmap.createBitmap(frame, 200, 200, Bitmap.Config.ARGB_8888));
        }
        assertTrue(activity.writeGif(file, 250, frames));
        var gif = decode(file);
        assertEquals(2, gif.getFrameCount());
        for (int[] frame : pixels) {
            gif.advance();
            assertEquals(250, gif.getNextDelay());
            var decoded = gif.getNextFrame();
            long sum = 0;
            for (int i = 0; i < 40000; i++) {
                sum += difference(frame[i], decoded.getPixel(i % 200, i / 200));
            }
            // These frames hold far more colours than a 256-entry GIF palette, so exact matches
            // are impossible; the average worst-channel error must stay under 24.
            assertTrue(sum < 24 * 40000);
        }
    }

    private void pick(int button, int... colors) throws Exception {
        activity.findViewById(button).performClick();
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        assertEquals(PhotosActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.intent.getIntExtra("AYR_KJE_KRB_STARTTYPE", -1));
        var photos = new ArrayList<PhotoBean>();
        for (int color : colors) {
            // Photo n is written at (60 + 30n) by (40 + 20n) pixels, so the sizes run 60x40,
            // 90x60, 120x80.
            File file = TestSupport.writeJpeg(new File(activity.getCacheDir(), picked + ".jpg"),
                    color, 60 + 30 * picked, 40 + 20 * picked++);
            photos.add(new PhotoBean(file.getName(), file.getPath(), 0, 0, 0, 0, 0, "image/jpeg"));
        }
        // Sends the photos back as if the picker had returned them.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("AYR_KJE_KRB_IMAGE_FILES", photos));
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.rvPhotos);
    }

    private void tapFirstPhoto() {
        // Idles the main looper so the grid has laid out its rows before the first one is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        grid().findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static StandardGifDecoder decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // BitmapPoolAdapter pools nothing, so every decoded frame is a fresh bitmap.
        return new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()),
                new GifHeaderParser().setData(bytes).parseHeader(), ByteBuffer.wrap(bytes));
    }

    private static int difference(int expected, int actual) {
        int max = 0;
        // Shifts 0, 8 and 16 read blue, green and red, and alpha is skipped; 0xFF102030 against
        // 0xFF122A30 differs by 0, 10 and 2, which gives 10.
        for (int shift = 0; shift < 24; shift += 8) {
            max = Math.max(max, Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)));
        }
        return max;
    }
}
