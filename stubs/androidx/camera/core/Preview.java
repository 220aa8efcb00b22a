// Stand-in for CameraX (a camera is a device; not served): the preview use case; nothing is drawn.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
