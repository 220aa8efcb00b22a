/*
 * Shows a back-camera preview and streams frames to a barcode analyzer, both bound to a lifecycle
 * owner. startScanner gets the process camera provider asynchronously and then runs bindCamera on
 * the main thread. bindCamera builds both use cases sized to the view, clears earlier bindings and
 * binds them. Analysis runs on a cached thread pool, and each detected code is posted to the
 * view's thread before it reaches the caller.
 */
package barcode

import android.content.Context
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import com.google.common.util.concurrent.ListenableFuture
import com.google.zxing.BarcodeFormat

fun startScanner(context: Context, lifecycleOwner: LifecycleOwner, previewView: PreviewView, barcodeFormat: BarcodeFormat, onBarcodeDetected: (String) -> Unit) {
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    val cameraMainExecutor = ContextCompat.getMainExecutor(context)
    val cameraExecutorService: ExecutorService = Executors.newCachedThreadPool()

    // The listener runs on the main executor and only after the future completes, so get() inside
    // bindCamera returns without blocking and the view is read on the main thread.
    cameraProviderFuture.addListener({ bindCamera(cameraProviderFuture, previewView, lifecycleOwner, cameraExecutorService, barcodeFormat, onBarcodeDetected) }, cameraMainExecutor)
}

private fun createAnalyzer(barcodeFormat: BarcodeFormat, onBarcodeDetected: (String) -> Unit): BarcodeAnalyzer {
    // Only the decoded text of the ZXing result reaches the caller.
    return BarcodeAnalyzer(listOf(barcodeFormat)) { result -> onBarcodeDetected(result.text) }
}

private fun bindCamera(
    cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    previewView: PreviewView,
    lifecycleOwner: LifecycleOwner,
    service: ExecutorService,
    barcodeFormat: BarcodeFormat,
    onBarcodeDetected: (String) -> Unit
) {
    val cameraProvider = cameraProviderFuture.get()
    val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    // preview sized to the view
    val preview = Preview.Builder()
        .setTargetResolution(Size(previewView.width, previewView.height))
        .build()

    preview.setSurfaceProvider(previewView.surfaceProvider)

    // analysis sized to the view, results handed back on the view's thread
    val imageAnalysis = ImageAnalysis.Builder()
        .setTargetResolution(Size(previewView.width, previewView.height))
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()
        .apply {
            setAnalyzer(
                service,
                createAnalyzer(barcodeFormat) { code -> previewView.post { onBarcodeDetected(code) } }
            )
        }

    try {
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalysis)
    } catch (__: Exception) {
        // binding failures are ignored
    }
}
