/*
 * Collects photos into a three-column grid and encodes them into an animated GIF. Picks returned
 * with request code 103 are appended to the photos list that GifPhotoAdapter was built with. The
 * encode button needs at least two photos; it shows a loading indicator and submits a
 * GifEncodeTask to a six-thread pool, keeping its Future so onDestroy can cancel it. writeGif
 * builds the whole GIF in a byte buffer before it opens the file, and on success it posts
 * GifSavedRunnable to the main handler. getFrameDelay turns the seek bar position into the frame
 * delay.
 */
package com.app.superphotoframer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.app.superphotoframer.R;
import com.dranevex.superphotoframer.bean.PhotoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.BaseActivity;
import unnamed.DelaySeekBarListener;
import unnamed.GifEncodeTask;
import unnamed.GifFileEncoder;
import unnamed.GifPhotoAdapter;
import unnamed.GifSavedRunnable;
import unnamed.PhotoItemListener;
import unnamed.ToastUtils;

public class MakeGifActivity extends BaseActivity implements View.OnClickListener {

    public TextView emptyText;
    public TextView hintText;

    public RecyclerView recyclerView;
    public GifPhotoAdapter adapter;
    public List<PhotoBean> photos;
    public AppCompatSeekBar seekBar;
    public ExecutorService executor;
    public Future encodeTask;

    public boolean looping;

    public float threshold;

    public MakeGifActivity() {
        setLooping(false);
        setThreshold(25203.0f);
        // Each activity instance creates its own six-thread pool, and onDestroy shuts it down,
        // after which it accepts no new tasks.
        executor = Executors.newFixedThreadPool(6);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MakeGifActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gif;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.asResButInGifEdi));
        findViewById(R.id.btnPhotoAdd).setOnClickListener(this);
        findViewById(R.id.btnPhotoClear).setOnClickListener(this);
        findViewById(R.id.btnEncodeGif).setOnClickListener(this);

        emptyText = findViewById(R.id.btnPhotoAdd);
        hintText = findViewById(R.id.tvHint);
        seekBar = findViewById(R.id.sbSize);
        seekBar.setOnSeekBarChangeListener(new DelaySeekBarListener(this));
        // Progress 11 gives a delay of 1000 / ((11 + 1) * 2) = 41 ms through getFrameDelay.
        seekBar.setProgress(11);
        recyclerView = findViewById(R.id.rvPhotos);
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivityContext(), 3));
        // The adapter holds this same list instance, so onActivityResult appends to it and calls
        // notifyDataSetChanged instead of replacing the list.
        photos = new ArrayList<>();
        adapter = new GifPhotoAdapter(photos, MakeGifActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.itemListener = new PhotoItemListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnPhotoAdd || viewId == R.id.btnPhotoClear) {
            PhotosActivity.start(this, 0, MakeGifActivity.class.getName());
        } else if (viewId == R.id.btnEncodeGif) {
            // With zero or one photo, only a toast is shown and no task is submitted.
            if (photos.size() < 2) {
                ToastUtils.showMessage(getString(R.string.asResSelPhoLeast));
                return;
            }
            showLoading();
            // The Future is kept so that onDestroy can cancel the encode if the activity is
            // destroyed first.
            encodeTask = executor.submit(new GifEncodeTask(this));
        }
    }

    /**
     * Returns false for a null file or a null or empty frame list, or when encoding a frame fails,
     * and nothing is written then.
     * Otherwise the GIF is built in memory, then copied to the file. True is returned only after
     * the file is written and GifSavedRunnable is posted.
     */
    public final boolean writeGif(File file, int delayTime, List<Bitmap> outputImages) {
        // Encoding goes to memory first, so the target file is not opened or truncated until every
        // frame has been encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GifFileEncoder gifEncoder = new GifFileEncoder();
        try {
            if (file == null
                    || outputImages == null
                    || outputImages.isEmpty()) {
                return false;
            } else {
                // Starts the encoder on the in-memory stream
                boolean noError = true;
                gifEncoder.closeStream = false;
                gifEncoder.out = baos;

                try {
                    gifEncoder.writeString("GIF89a");
                } catch (IOException e) {
                    noError = false;
                }

                // The result of writing the GIF89a signature decides started, so a failed header
                // write leaves the encoder marked as not started.
                gifEncoder.started = noError;
                gifEncoder.repeat = 0;
                // delayTime is in milliseconds and is divided by 10 with integer division: for
                // example, 41 ms becomes 4, and any value under 10 becomes 0.
                gifEncoder.delay = delayTime / 10;
                for (Bitmap bm : outputImages) {
                    gifEncoder.addFrame(bm);
                    // Each bitmap is recycled right after it is added, so the caller's bitmaps
                    // can't be used after this call. This includes the frames already processed
                    // when a later frame throws.
                    bm.recycle();
                }
                gifEncoder.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Try-with-resources closes fout even when writeTo throws. A failed write returns false,
        // and GifSavedRunnable is not posted.
        try (FileOutputStream fout = new FileOutputStream(file)) {
            baos.writeTo(fout);
            baos.flush();
            fout.flush();
            baos.close();
            fout.close();
            // Posting to the main handler makes GifSavedRunnable run on the main thread, whichever
            // thread calls writeGif.
            getMainHandler().post(new GifSavedRunnable(MakeGifActivity.this));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Frame delay in milliseconds derived from the seek bar
    public static int getFrameDelay(MakeGifActivity activity) {
        // Progress p gives 1000 / (2 * (p + 1)), truncated: p = 0 gives 500 ms, p = 11 gives 41
        // ms, and p = 49 gives 10 ms.
        return (int) (1000f / ((activity.seekBar.getProgress() + 1) * 2));
    }

    /**
     * These static accessors expose the activity's fields and writeGif to any code that holds a
     * reference to the activity.
     */
    public static GifPhotoAdapter getAdapter(MakeGifActivity activity) {
        return activity.adapter;
    }

    public static TextView getEmptyText(MakeGifActivity activity) {
        return activity.emptyText;
    }

    public static TextView getHintText(MakeGifActivity activity) {
        return activity.hintText;
    }

    public static boolean encodeGif(MakeGifActivity activity, File file, int delayTime, List<Bitmap> outputImages) {
        return activity.writeGif(file, delayTime, outputImages);
    }

    public static RecyclerView getRecyclerView(MakeGifActivity activity) {
        return activity.recyclerView;
    }

    public static List<PhotoBean> getPhotos(MakeGifActivity activity) {
        return activity.photos;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        showBackButton = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 103 is handled. New picks are added after the existing photos without
        // any check, so repeated picks build up and the same photo can appear twice.
        if (requestCode == 103) {
            if (data != null) {
                photos.addAll(data.getParcelableArrayListExtra("AYR_KJE_KRB_IMAGE_FILES"));
                if (photos.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A result without data keeps the empty text visible and the grid hidden only
                // while no photos are held; existing photos leave the views unchanged.
                if (photos.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the encoding thread if it is running, and shutdown then stops
        // the pool from taking new tasks.
        if (encodeTask != null) {
            encodeTask.cancel(true);
        }
        executor.shutdown();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (looping) {

        }
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        if (this.threshold > 28212.0f) {
            this.threshold = 20478.0f;
        }
    }
}
