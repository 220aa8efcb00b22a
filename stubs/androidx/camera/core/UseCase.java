// Stand-in for CameraX (a camera is a device; not served): a use case bound to the camera.
package androidx.camera.core;

public abstract class UseCase {
}
