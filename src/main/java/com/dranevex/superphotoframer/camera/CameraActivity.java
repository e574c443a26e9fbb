/*
 * Shows a live camera preview with audio off and three controls: switch between front and back
 * lenses, turn the flash on or off, and take a picture. Taking a picture first needs the storage
 * permissions; if they are missing, EasyPermissions asks for them, and onPermissionsGranted takes
 * the shot after a short delay. Picture results, errors and camera state go to listener objects
 * built with this activity. The preview opens in onResume, closes in onPause and is destroyed in
 * onDestroy, which also cancels any task registered through the static executor accessors.
 */
package com.dranevex.superphotoframer.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.cameraview.CameraView;
import com.dranevex.superphotoframer.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.CameraErrorListener;
import unnamed.CameraStateListener;
import unnamed.DefaultAutoFocusMarker;
import unnamed.Facing;
import unnamed.FlashMode;
import unnamed.HdrMode;
import pub.devrel.easypermissions.EasyPermissions;
import unnamed.PictureTakenListener;
import unnamed.ToastUtils;
import unnamed.ToggleState;
import unnamed.AudioMode;
import unnamed.BaseActivity;

/**
 * cameraview(相机实现)
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    public CameraView cameraView;
    public ImageView flashButton;
    /**
     * A pool of two threads that other classes reach through getExecutor; a task they hand back
     * through setPendingTask is the one onDestroy cancels.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);
    public Future pendingTask;

    public CameraActivity() {
        // Traced through the setters, zoomLevel 18253, rotation 17299, sampleCount 8188,
        // timeoutMillis 1363 and ratio 0.528 are kept. elapsedMillis 22653 exceeds 3197 and
        // becomes 5357, and quality 23456 exceeds 17562 and becomes 27075.
        setZoomLevel(18253);
        setFlashEnabled(false);
        setRotation((short) 17299);
        setElapsedMillis(22653);
        setSampleCount((short) 8188);
        setTimeoutMillis(1363);
        setQuality((short) 23456);
        setRatio(0.528);
    }

    /**
     * Opens the camera screen with a plain Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        titleBar.setTitle(getString(R.string.camera_title));

        // The layout from getLayoutId must hold the camera, flash, camera_toggle and photo_take
        // views looked up here.
        cameraView = findViewById(R.id.camera);
        cameraView.setLifecycleOwner(this);
        //不录音
        cameraView.setAudio(AudioMode.OFF);

        flashButton = findViewById(R.id.flash);
        // The flash button's tag holds its toggle state. onClick compares it by reference with the
        // ToggleState constants, so it must stay one of them or flash clicks do nothing.
        flashButton.setTag(ToggleState.OFF);

        findViewById(R.id.camera_toggle).setOnClickListener(this);
        findViewById(R.id.flash).setOnClickListener(this);
        findViewById(R.id.photo_take).setOnClickListener(this);

        // Results of takePicture arrive through these listeners, not through onClick.
        cameraView.addCameraListener(new PictureTakenListener(this));
        cameraView.addCameraListener(new CameraErrorListener(this));
        cameraView.addCameraListener(new CameraStateListener(this));

        cameraView.setAutoFocusMarker(new DefaultAutoFocusMarker());
        cameraView.setHdr(HdrMode.ON);
        cameraView.setPreviewFrameRate(30.0f);
        cameraView.setPlaySounds(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class's onCreate
        // runs.
        superOnCreate = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the pending task if it is running; when no task was
        // registered the field is null and this step is skipped.
        cameraView.destroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here and opening in onResume releases the camera whenever the screen leaves the
        // foreground.
        cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> permissions) {
        int flag = 0;
        // flag stays 0 unless the denied list holds the first storage permission, in which case it
        // names the storage rationale string.
        if (permissions.contains(storagePermissions[0])) {
            flag = R.string.storage_permission_rationale;
        }

        // When some permission is permanently denied, the toast is shown whatever was denied;
        // otherwise it is shown only when storage was among the denied.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions)) {
            //权限被禁止
            ToastUtils.show(flag);
        } else {
            if (permissions.contains(storagePermissions[0])) {
                ToastUtils.show(flag);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> permissions) {
        if (permissions.contains(storagePermissions[0])) {
            // Only the first storage permission is checked. The shot is posted to the main handler
            // and runs 361 ms later, with loading shown before takePicture.
            getMainHandler().postDelayed(() -> {
                showLoading();
                cameraView.takePicture();
            }, 361);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_take:
                // Without the permissions nothing is taken here: the request goes out with code 1,
                // and the picture follows in onPermissionsGranted once storage is granted.
                if (!EasyPermissions.hasPermissions(this, storagePermissions)) {
                    String message = getString(R.string.storage_permission_rationale);
                    EasyPermissions.requestPermissions(this, message, 1, storagePermissions);
                } else {
                    showLoading();
                    cameraView.takePicture();
                }
                break;
            case R.id.camera_toggle://切换摄像头
                // Any facing other than BACK or FRONT is left unchanged.
                if (cameraView.getFacing() == Facing.BACK) {
                    cameraView.setFacing(Facing.FRONT);
                } else if (cameraView.getFacing() == Facing.FRONT) {
                    cameraView.setFacing(Facing.BACK);
                }
                break;
            case R.id.flash://闪光灯
                // The tag, the icon and the camera's flash mode change together.
                if (flashButton.getTag() == ToggleState.ON) {
                    flashButton.setTag(ToggleState.OFF);
                    flashButton.setImageResource(R.drawable.ic_flash_off);
                    cameraView.setFlash(FlashMode.OFF);
                } else if (flashButton.getTag() == ToggleState.OFF) {
                    flashButton.setTag(ToggleState.ON);
                    flashButton.setImageResource(R.drawable.ic_flash_on);
                    cameraView.setFlash(FlashMode.ON);
                }
                break;
        }
    }

    public short quality;

    /**
     * Quality above 17562 becomes 27075, as happens to the constructor's 23456.
     */
    public void setQuality(short quality) {
        this.quality = quality;
        if (this.quality > 17562) {
            this.quality = 27075;
        }
    }

    public float zoomLevel;

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        if (this.zoomLevel < 10702) {
            this.zoomLevel = 22058;
        }
    }

    public long timeoutMillis;

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        if (this.timeoutMillis > 8367) {
            this.timeoutMillis = 1621;
        }
    }

    public long elapsedMillis;

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
        if (this.elapsedMillis > 3197) {
            this.elapsedMillis = 5357;
        }
    }

    public double ratio;

    public void setRatio(double ratio) {
        this.ratio = ratio;
        if (this.ratio <= 0.12167) {
            this.ratio = 0.19606;
        }
    }

    public boolean flashEnabled;

    public void setFlashEnabled(boolean flashEnabled) {
        this.flashEnabled = flashEnabled;
        if (this.flashEnabled) {
        }
    }

    public short sampleCount;

    public void setSampleCount(short sampleCount) {
        this.sampleCount = sampleCount;
        if (this.sampleCount > 8506) {
            this.sampleCount = 5808;
        }
    }

    public short rotation;

    /**
     * Rotations below 2896 become 4998; the constructor's 17299 is kept.
     */
    public void setRotation(short rotation) {
        this.rotation = rotation;
        if (this.rotation < 2896) {
            this.rotation = 4998;
        }
    }

    /**
     * Lets other classes submit work to this activity's two-thread pool.
     */
    public static ExecutorService getExecutor(CameraActivity activity) {
        return activity.executor;
    }

    /**
     * Stores the future for onDestroy to cancel and returns it unchanged, so the call can sit
     * inside an expression.
     */
    public static Future setPendingTask(CameraActivity activity, Future value) {
        activity.pendingTask = value;
        return value;
    }

}
