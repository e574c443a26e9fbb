package com.otaliastudios.cameraview;

/** Stand-in for the camera library's listener base: what CameraView tells its listeners. */
public abstract class CameraListener {

    /**
     * Takes no argument here, unlike the library's onCameraOpened, which receives the camera's
     * options.
     */
    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onCameraError(Exception error) {
    }

    /** A picture was taken; jpeg holds the JPEG file's bytes. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
