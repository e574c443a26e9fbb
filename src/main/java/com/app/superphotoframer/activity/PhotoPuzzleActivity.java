/*
 * Composes a collage: photos become stickers on a PhotoStickerView over a background that is
 * either a solid color or an image, and the result is saved to the gallery or shared. The start
 * image path arrives as an intent extra read in handleIntent. That image and images from later
 * activity results are loaded with Glide into PuzzleImageTarget objects bound to this activity.
 * Colors and background images are chosen from two popup panels. Saving locks the sticker view,
 * captures the canvas container at twice its size on a three-thread pool and writes a JPEG.
 * Storage permission is requested first, and pendingSaveToGallery carries the button's choice
 * across the permission dialog.
 */
package com.app.superphotoframer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.superphotoframer.R;
import com.app.superphotoframer.widget.PhotoStickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.BackgroundPanel;
import unnamed.BaseActivity;
import unnamed.ColorPickerPanel;
import unnamed.ImageFileUtils;
import unnamed.ImageSticker;
import pub.devrel.easypermissions.EasyPermissions;
import unnamed.PopupPanel;
import unnamed.PuzzleImageTarget;
import unnamed.PuzzleSavedRunnable;
import unnamed.ToastUtils;

public class PhotoPuzzleActivity extends BaseActivity implements View.OnClickListener {

    public String imagePath;
    public PhotoStickerView stickerView;
    public ColorPickerPanel colorPicker;
    public ImageView imageView;
    public FrameLayout canvasLayout;
    public BackgroundPanel panel;
    public ExecutorService executor;
    public Future saveTask;
    /**
     * This is true for the save button and false for export; onPermissionsGranted reads it to
     * resume the same kind of save.
     */
    public boolean pendingSaveToGallery;

    public long durationMs;

    public double weight;

    public float scale;

    public int size;

    public long timestamp;

    public String tag;

    public boolean animated;

    public boolean useCache;

    public PhotoPuzzleActivity() {
        setDurationMs(22751L);
        setWeight(0.27026);
        setScale(15316.0f);
        setSize(18066);
        setTimestamp(3282L);
        setTag("zFFBAQS");
        setAnimated(true);
        setUseCache(true);
        // Each activity instance creates its own three-thread pool, and onDestroy shuts it down.
        executor = Executors.newFixedThreadPool(3);
    }

    public static void start(Context context, String imagePath) {
        Intent starter = new Intent(context, PhotoPuzzleActivity.class);
        // handleIntent reads the path back under this same extra key.
        starter.putExtra("AYR_KJE_KRB_IMAGEPATH", imagePath);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_puzzle;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.asResButInJunOptMes));
        stickerView = findViewById(R.id.stickerContainer);
        stickerView.setupIcons();
        // Stickers start unlocked so they can be moved; saveImage locks them for the capture.
        stickerView.setLocked(false);


        // imagePath comes from handleIntent. If it is null or empty, nothing is loaded and the
        // canvas starts with no sticker.
        if (!TextUtils.isEmpty(imagePath)) {
            PuzzleImageTarget target = new PuzzleImageTarget(this);
            // This first load bypasses both the memory cache and the disk cache, and it is capped
            // at getMaxImageSize in each dimension.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(ImageFileUtils.getMaxImageSize(), ImageFileUtils.getMaxImageSize());
            Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .apply(options)
                    .into(target);
        }


        imageView = findViewById(R.id.imageView);
        canvasLayout = findViewById(R.id.photoCanvasContainer);
        findViewById(R.id.btnPuzzleCanvas).setOnClickListener(this);
        findViewById(R.id.btnPuzzlePhoto).setOnClickListener(this);
        findViewById(R.id.btnPuzzleAddPhoto).setOnClickListener(this);
        findViewById(R.id.btnPuzzleSave).setOnClickListener(this);
        findViewById(R.id.btnPuzzleExport).setOnClickListener(this);

        colorPicker = new ColorPickerPanel(this);
        // The listener reads panel when a color is picked, not when the listener is created, which
        // is why panel can be created after this assignment.
        colorPicker.colorListener = color -> {
            canvasLayout.setBackgroundColor(color);
            imageView.setVisibility(View.GONE);
            // A plain color replaces any selected background image
            if (panel.adapter.getSelectedPosition() != -1) {
                panel.adapter.setSelectedPosition(-1);
                panel.adapter.notifyDataSetChanged();
            }
        };
        panel = new BackgroundPanel(this);
    }



    /**
     * This makes the image view visible again, undoing the hide done by the color listener, and
     * loads the Uri into it with Glide's default caching.
     */
    public void loadImage(Uri uri) {
        imageView.setVisibility(View.VISIBLE);
        Glide
                .with(this)
                .as(Drawable.class)
                .load(uri)
                .into(imageView);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPuzzleCanvas: {
                colorPicker.helper.prepareShow();
                colorPicker.helper.setFlag(PopupPanel.FLAG_FOCUSABLE, false);
                colorPicker.showPopup(null, false, false);
            }
            break;
            case R.id.btnPuzzlePhoto: {
                panel.helper.prepareShow();
                panel.helper.setFlag(PopupPanel.FLAG_FOCUSABLE, false);
                panel.showPopup(null, false, false);
            }
            break;
            case R.id.btnPuzzleAddPhoto: {
                PhotosActivity.start(this, 2, PhotoPuzzleActivity.class.getName());
            }
            break;
            case R.id.btnPuzzleSave: {
                // This is set before the permission check so that, if the dialog is shown,
                // onPermissionsGranted repeats a gallery save rather than an export.
                pendingSaveToGallery = true;
                if (!EasyPermissions.hasPermissions(this, storagePermissions)) {
                    // This uses request code 1. Once the user allows it, the save continues in
                    // onPermissionsGranted.
                    EasyPermissions.requestPermissions(this, getString(R.string.asResPerWritExterStoraForSaveImap), 1, storagePermissions);
                    break;
                }
                saveImage(true);
            }
            break;
            case R.id.btnPuzzleExport: {
                pendingSaveToGallery = false;
                if (!EasyPermissions.hasPermissions(this, storagePermissions)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.asResPerWritExterStoraForSaveImap), 1, storagePermissions);
                    break;
                }
                saveImage(false);
            }
            break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only storagePermissions[0] is checked, whatever the request code; perms holds the
        // permissions just granted.
        if (perms.contains(storagePermissions[0])) {
            saveImage(pendingSaveToGallery);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        int tipsId = 0;
        if (perms.contains(storagePermissions[0])) {
            tipsId = R.string.asResPerWritExterStoraForSaveImap;
        }
        // If any permission is permanently denied, the toast is shown at once. Otherwise it is
        // shown only when the storage permission is among the denied ones.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            ToastUtils.showLongToast(tipsId);
        } else {
            // permission denied
            if (perms.contains(storagePermissions[0])) {
                ToastUtils.showLongToast(tipsId);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        showBackButton = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleIntent(Intent intent) {
        // initViews uses imagePath, so the start image is loaded only if this has run before
        // initViews.
        imagePath = getIntent().getStringExtra("AYR_KJE_KRB_IMAGEPATH");
    }

    /**
     * Because the method is synchronized on the activity, two calls never add stickers at the same
     * moment. The bitmap is wrapped in a BitmapDrawable inside an ImageSticker.
     */
    public synchronized void setBitmap(final Bitmap bitmap) {
        stickerView.addSticker(new ImageSticker(new BitmapDrawable(bitmap)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Unlike the first load in initViews, this one keeps Glide's
        // default caching and only caps the size.
        if (resultCode == RESULT_OK && data != null) {
            String imagePath = data.getStringExtra(getString(R.string.ayrKjeKrbImage));
            PuzzleImageTarget target = new PuzzleImageTarget(this);
            RequestOptions options = new RequestOptions()
                    .override(ImageFileUtils.getMaxImageSize(), ImageFileUtils.getMaxImageSize());
            Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .apply(options)
                    .into(target);
        }
    }

    // Renders the view into a bitmap at twice its size
    public Bitmap captureView(View view) {
        // A 540 x 960 view gives a 1080 x 1920 ARGB_8888 bitmap, about 8.3 MB at 4 bytes per
        // pixel, and scaling the canvas by 2 makes the view fill it. A view with zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(2.0f, 2.0f);
        view.draw(canvas);
        return bitmap;
    }

    public void lockCanvas(boolean lock) {
        stickerView.setLocked(lock);
    }

    public final void saveImage(boolean showInGallery) {
        // Locks the sticker view before the capture is queued, so stickers cannot be moved while
        // the canvas is drawn into the bitmap. Only the share path and a failed write unlock in
        // this method.
        lockCanvas(true);
        showLoading();
        // Capture and write run on a pool thread, and the Future is kept so onDestroy can cancel
        // it.
        saveTask = executor.submit(() -> {
            Bitmap bitmap = captureView(canvasLayout);
            // Each gallery save gets a new name built from saveDir, the app name and the current
            // time in milliseconds. Every export uses the same tempImagePath.
            String file = showInGallery ? saveDir + getResources()
                    .getString(R.string.asResApplicationName) + System.currentTimeMillis() + ".jpg" : tempImagePath;
            if (!ImageFileUtils.saveBitmap(bitmap, file, showInGallery)) {
                // A failed write ends the save as a failure: nothing is shared or reported saved.
                hideLoading();
                lockCanvas(false);
                ToastUtils.show(R.string.save_failed);
                return;
            }
            hideLoading();
            if (!showInGallery) {
                ImageFileUtils.shareImageFile(getActivityContext(), new File(file));
                lockCanvas(false);
            } else {
                // A gallery save is reported through PuzzleSavedRunnable, which is posted to run
                // on the main thread.
                getMainHandler()
                        .post(new PuzzleSavedRunnable(this));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts a running save, and shutdown then refuses new tasks.
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        executor.shutdown();
    }




    public void setWeight(double weight) {
        this.weight = weight;
        // Any weight of 0.46 or more is replaced by 0.7849. Smaller values, such as the
        // constructor's 0.27026, are kept.
        if (this.weight >= 0.46) {
            this.weight = 0.7849;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Scales below 7036 become 21946; the constructor's 15316 is kept.
        if (this.scale < 7036.0f) {
            this.scale = 21946.0f;
        }
    }

    public void setSize(int size) {
        this.size = size;
        // Sizes above 2398 become 19788, so the constructor's 18066 is stored as 19788.
        if (this.size > 2398) {
            this.size = 19788;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Timestamps below 28638 become 5929, so the constructor's 3282 is stored as 5929.
        if (this.timestamp < 28638L) {
            this.timestamp = 5929L;
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Only an exact match with the one compared string is replaced. A null tag throws
        // NullPointerException at equals.
        if (this.tag.equals("DtbBF")) {
            this.tag = "IaxJhX";
        }
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        if (this.animated) {

        }
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
        if (this.useCache) {

        }
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
        // Durations below 620 become 4938; the constructor's 22751 is kept.
        if (this.durationMs < 620L) {
            this.durationMs = 4938L;
        }
    }
}
