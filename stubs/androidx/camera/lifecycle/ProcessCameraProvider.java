// Stand-in for CameraX's ProcessCameraProvider (a camera is a device; not served). The camera sees the image file named
// by the system property "camera.image" (read anew for each frame, so it may change): while a use case is bound, the
// owner is started and the app holds the CAMERA permission, about ten frames a second reach the bound ImageAnalysis.
package androidx.camera.lifecycle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import javax.imageio.ImageIO;

public final class ProcessCameraProvider {
    private static ProcessCameraProvider instance;
    private final Context context;
    private final Set<UseCase> bound = ConcurrentHashMap.newKeySet();

    private ProcessCameraProvider(Context context) {
        this.context = context;
    }

    /** One provider per process (application), as with CameraX. */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) instance.unbindAll();
            instance = new ProcessCameraProvider(context.getApplicationContext());
        }
        Done<ProcessCameraProvider> future = new Done<>();
        future.complete(instance);
        return future;
    }

    public void unbindAll() {
        bound.clear();
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            if (useCase instanceof ImageAnalysis) {
                Thread camera = new Thread(() -> run(owner, (ImageAnalysis) useCase), "camera");
                camera.setDaemon(true);
                camera.start();
            }
        }
        return new Camera() {};
    }

    private void run(LifecycleOwner owner, ImageAnalysis analysis) {
        Semaphore released = new Semaphore(1);
        try {
            while (bound.contains(analysis) && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                released.acquire();
                ImageProxy frame = owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                        && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ? frame(released) : null;
                if (frame != null && analysis.analyzer != null) {
                    ImageAnalysis.Analyzer analyzer = analysis.analyzer;
                    analysis.executor.execute(() -> analyzer.analyze(frame));
                } else {
                    released.release();
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The image file as a YUV_420_888 frame: luminance in Y, neutral chroma in U and V; null when there is none. */
    private static ImageProxy frame(Semaphore released) {
        String path = System.getProperty("camera.image");
        BufferedImage image = null;
        try {
            if (path != null) image = ImageIO.read(new File(path));
        } catch (Exception e) {
            // no picture in front of the camera
        }
        if (image == null) return null;
        int w = image.getWidth(), h = image.getHeight();
        byte[] y = new byte[w * h], chroma = new byte[(w / 2) * (h / 2)];
        for (int i = 0; i < w * h; i++) {
            int rgb = image.getRGB(i % w, i / w);
            y[i] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
        }
        Arrays.fill(chroma, (byte) 128);
        return new ImageProxy(w, h, y, chroma, chroma.clone(), released);
    }

    private static final class Done<V> extends CompletableFuture<V> implements ListenableFuture<V> {
        @Override
        public void addListener(Runnable listener, Executor executor) {
            whenComplete((v, e) -> executor.execute(listener));
        }
    }
}
