package barcode

import android.content.Context
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import barcode2.a_2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import s.c1_2
import s.g0_2
import s.n_2

fun startScanner(context: Context, lifecycleOwner: LifecycleOwner, previewView: PreviewView, barcodeFormat: a_2, onBarcodeDetected: (String) -> Unit) {
    val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
    val cameraMainExecutor = ContextCompat.getMainExecutor(context)
    val cameraExecutorService: ExecutorService = Executors.newCachedThreadPool()

    // The listener runs on the main executor only once the provider future has completed.
    cameraProviderFuture.b({ bindCamera(cameraProviderFuture, previewView, lifecycleOwner, cameraExecutorService, barcodeFormat, onBarcodeDetected) }, cameraMainExecutor)
}

private fun createAnalyzer(barcodeFormat: a_2, onBarcodeDetected: (String) -> Unit): BarcodeAnalyzer {
    return BarcodeAnalyzer(listOf(barcodeFormat)) { result -> onBarcodeDetected(result.f()) }
}

private fun bindCamera(
    cameraProviderFuture: g5.a_2<ProcessCameraProvider>,
    previewView: PreviewView,
    lifecycleOwner: LifecycleOwner,
    service: ExecutorService,
    barcodeFormat: a_2,
    onBarcodeDetected: (String) -> Unit
) {
    // The future is already complete when this runs, so get() returns without waiting.
    val cameraProvider = cameraProviderFuture.get()
    val cameraSelector = n_2.c

    // preview sized to the view
    val preview = c1_2.b_2()
        .j(Size(previewView.width, previewView.height))
        .c()

    preview.R(previewView.surfaceProvider)

    // analysis sized to the view, results handed back on the view's thread
    val imageAnalysis = g0_2.c_2()
        .m(Size(previewView.width, previewView.height))
        .f(0)
        .c()
        .apply {
            // Every analysed frame holding a code triggers the callback, so one code held in view
            // can report many times.
            P(
                service,
                createAnalyzer(barcodeFormat) { code -> previewView.post { onBarcodeDetected(code) } }
            )
        }

    try {
        // Unbinding first releases use cases from an earlier startScanner call before the new ones
        // are bound.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, imageAnalysis)
    } catch (__: Exception) {
        // binding failures are ignored
    }
}
