// Stand-in for CameraX (a camera is a device; not served): which camera to bind; the stand-in has one.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
}
