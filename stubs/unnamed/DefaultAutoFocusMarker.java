package unnamed;

/** Part of the camera library's stand-in: the marker CameraView shows where it focuses. */
public class DefaultAutoFocusMarker {
}
