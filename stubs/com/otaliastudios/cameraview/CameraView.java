package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioMode;
import unnamed.DefaultAutoFocusMarker;
import unnamed.Facing;
import unnamed.FlashMode;
import unnamed.HdrMode;

/**
 * Stand-in for the camera device and its view, which can't be had here. The preview is a plain
 * colour that differs by facing; a picture taken while open is a JPEG frame of the view's size in
 * that colour. Open, close, pictures and errors reach the listeners on the main thread.
 */
public class CameraView extends View {

    public static final int BACK_COLOR = 0xFF37474F;
    public static final int FRONT_COLOR = 0xFF8D6E63;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Facing facing = Facing.BACK;
    private boolean opened;
    private AudioMode audio;
    private HdrMode hdr;
    private FlashMode flash = FlashMode.OFF;
    private DefaultAutoFocusMarker autoFocusMarker;
    private float previewFrameRate;
    private boolean playSounds = true;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACK_COLOR);
    }

    /** Opens on resume, closes on pause and is destroyed with the owner. */
    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                open();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                close();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        });
    }

    public void addCameraListener(@NonNull CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Opening needs no camera permission or device here; the library's CameraView checks for the
     * camera permission before it starts the camera.
     */
    public void open() {
        if (!opened) {
            opened = true;
            dispatch(CameraListener::onCameraOpened);
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            dispatch(CameraListener::onCameraClosed);
        }
    }

    public void destroy() {
        close();
        handler.post(listeners::clear);
    }

    public void takePicture() {
        if (!opened) {
            Exception error = new IllegalStateException("The camera is closed");
            dispatch(listener -> listener.onCameraError(error));
            return;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(colorOf(facing));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        dispatch(listener -> listener.onPictureTaken(jpeg.toByteArray()));
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
        setBackgroundColor(colorOf(facing));
    }

    public static int colorOf(Facing facing) {
        return facing == Facing.FRONT ? FRONT_COLOR : BACK_COLOR;
    }

    /**
     * Audio, HDR, flash, focus marker, frame rate and sounds are only stored and change nothing
     * here, unlike the library, which applies them to the camera.
     */
    public void setAudio(AudioMode audio) {
        this.audio = audio;
    }

    public void setHdr(HdrMode hdr) {
        this.hdr = hdr;
    }

    public FlashMode getFlash() {
        return flash;
    }

    public void setFlash(FlashMode flash) {
        this.flash = flash;
    }

    public void setAutoFocusMarker(DefaultAutoFocusMarker marker) {
        this.autoFocusMarker = marker;
    }

    public void setPreviewFrameRate(float rate) {
        this.previewFrameRate = rate;
    }

    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    private void dispatch(java.util.function.Consumer<CameraListener> call) {
        handler.post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                call.accept(listener);
            }
        });
    }
}
