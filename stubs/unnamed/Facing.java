package unnamed;

/** Part of the camera library's stand-in: which camera the CameraView stand-in uses. */
public enum Facing {
    BACK, FRONT
}
