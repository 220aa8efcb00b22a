// Stand-in for CameraX (a camera is a device; not served): the camera a use case is bound to.
package androidx.camera.core;

public interface Camera {
}
