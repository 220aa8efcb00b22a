// Stand-in for CameraX (a camera is a device; not served): one camera frame in YUV_420_888; close() hands it back.
package androidx.camera.core;

import android.graphics.ImageFormat;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public final class ImageProxy implements AutoCloseable {
    private final int width, height;
    private final PlaneProxy[] planes;
    private final Semaphore released;

    public ImageProxy(int width, int height, byte[] y, byte[] u, byte[] v, Semaphore released) {
        this.width = width;
        this.height = height;
        this.planes = new PlaneProxy[] {new PlaneProxy(y), new PlaneProxy(u), new PlaneProxy(v)};
        this.released = released;
    }

    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PlaneProxy[] getPlanes() {
        return planes;
    }

    @Override
    public void close() {
        released.release();
    }

    public static final class PlaneProxy {
        private final ByteBuffer buffer;

        PlaneProxy(byte[] bytes) {
            buffer = ByteBuffer.wrap(bytes);
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
