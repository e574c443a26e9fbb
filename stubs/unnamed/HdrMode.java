package unnamed;

/** Part of the camera library's stand-in: whether the CameraView stand-in takes HDR pictures. */
public enum HdrMode {
    OFF, ON
}
