package barcode

import android.graphics.ImageFormat
import barcode2.a_2
import barcode2.c_2
import barcode2.e_2
import barcode2.h_2
import barcode2.i_2
import barcode2.j_2
import barcode2.m_2
import java.nio.ByteBuffer
import s.g0_2
import s.p0_2

class BarcodeAnalyzer(private val barcodeFormats: List<a_2>,
                      private val onQrCodesDetected: (m_2) -> Unit) :
    g0_2.a_2 {

    // only YUV frames are decoded
    private val allowedImageFormats = listOf(
        ImageFormat.YUV_420_888,
        ImageFormat.YUV_422_888,
        ImageFormat.YUV_444_888
    )

    // reader restricted to the requested barcode formats
    private val reader = h_2().apply {
        d(mapOf(e_2.POSSIBLE_FORMATS to barcodeFormats))
    }

    private fun ByteBuffer.toByteArray(): ByteArray {
        // Rewinding reads from position 0 even if the buffer was read before; the array covers
        // everything up to the limit.
        rewind()
        return ByteArray(remaining()).also { get(it) }
    }

    override fun a(image: p0_2) {
        if (image.F() !in allowedImageFormats) {
            return
        }

        // first plane of the frame
        val source = image.e()[0].a().toByteArray()

        // The first plane is read as a width-by-height grayscale image with no crop offset; in YUV
        // frames it holds luminance.
        val luminanceSource =
            j_2(
                source,
                image.A(),
                image.k(),
                0,
                0,
                image.A(),
                image.k(),
                false
            )
        val binaryBitmap = c_2(t6.j_2(luminanceSource))

        // A decode failure of type i_2 counts as no result for this frame.
        val result = try {
            reader.b(binaryBitmap)
        } catch (e: i_2) {
            null
        }

        result?.let { onQrCodesDetected(it) }
        image.close()
    }
}
