package unnamed;

/** Part of the camera library's stand-in: whether the CameraView stand-in fires its flash. */
public enum FlashMode {
    OFF, ON
}
