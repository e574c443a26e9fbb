package unnamed;

/** Part of the camera library's stand-in: whether the CameraView stand-in records sound. */
public enum AudioMode {
    ON, OFF
}
