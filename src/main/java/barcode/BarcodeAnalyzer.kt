/*
 * Decodes barcodes from CameraX analysis frames with ZXing. Each YUV frame's first plane is copied
 * into a byte array and wrapped as a luminance source over the full frame. That source is
 * binarized and passed to one reader limited to the given formats. A successful decode goes to the
 * callback, and frames where nothing is found are closed without one.
 */
package barcode

import android.graphics.ImageFormat
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

class BarcodeAnalyzer(private val barcodeFormats: List<BarcodeFormat>,
                      private val onQrCodesDetected: (Result) -> Unit) :
    ImageAnalysis.Analyzer {

    // only YUV frames are decoded
    private val allowedImageFormats = listOf(
        ImageFormat.YUV_420_888,
        ImageFormat.YUV_422_888,
        ImageFormat.YUV_444_888
    )

    // reader restricted to the requested barcode formats
    private val reader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to barcodeFormats))
    }

    /**
     * Rewinds first so the copy starts at position zero even if the buffer was read before, and
     * the array length equals the bytes up to the limit.
     */
    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()
        return ByteArray(remaining()).also { get(it) }
    }

    override fun analyze(image: ImageProxy) {
        if (image.format !in allowedImageFormats) {
            return
        }

        // first plane of the frame
        val source = image.planes[0].buffer.toByteArray()

        val luminanceSource =
            PlanarYUVLuminanceSource(
                source,
                image.width,
                image.height,
                0,
                0,
                image.width,
                image.height,
                false
            )
        val binaryBitmap = BinaryBitmap(HybridBinarizer(luminanceSource))

        // A decode failure of type NotFoundException counts as no result for this frame.
        val result = try {
            // decodeWithState keeps the format hints set once on the reader instead of resetting
            // them on every frame.
            reader.decodeWithState(binaryBitmap)
        } catch (e: NotFoundException) {
            null
        }

        result?.let { onQrCodesDetected(it) }
        image.close()
    }
}
