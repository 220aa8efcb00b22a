package de.lorronix.secureappflutter

import android.Manifest
import android.content.pm.PackageManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.lorronix.secureappflutter.qrscan.ScanQrCodeActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrScanTest {
    /** Starts the scan and, as Android would, the scanner activity MainActivity asked for. */
    private fun Dart.scan() = call("qr_scan", "scan", wait = false) to
        Robolectric.buildActivity(ScanQrCodeActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup()

    @Test
    fun scannedCodeIsCheckedByDartAndReturned() {
        System.setProperty("camera.image", qrImage("https://bank.example/tan/4711").path)
        val dart = Dart()
        shadowOf(dart.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val (reply, scanner) = dart.scan()
        assertFalse(dart.activity.active)
        assertEquals("QR-Code scannen", scanner.get().actionBar!!.title)

        assertTrue(dart.idleUntil { dart.events("qr_scan", "isValid").isNotEmpty() })
        val ask = dart.events("qr_scan", "isValid").first()
        assertEquals("https://bank.example/tan/4711", ask.call.arguments)
        ask.result.success(listOf(true, ""))
        assertTrue(dart.idleUntil { reply.done })
        assertEquals("https://bank.example/tan/4711", reply.value)
        assertTrue(scanner.get().isFinishing)
        Thread.sleep(500)
        dart.idleUntil { true }
        assertEquals(1, dart.events("qr_scan", "isValid").size)
    }

    @Test
    fun backingOutSendsDismissed() {
        val dart = Dart()
        val (_, scanner) = dart.scan()
        scanner.get().onBackPressed()
        assertEquals(1, dart.events("qr_scan", "dismissed").size)
        assertTrue(scanner.get().isFinishing)
    }

    @Test
    fun deniedCameraClosesTheScanner() {
        val dart = Dart()
        val (_, scanner) = dart.scan()
        val asked = shadowOf(dart.activity).lastRequestedPermission
        dart.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(scanner.get().isFinishing)
    }

    companion object {
        fun qrImage(text: String): File {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
            return File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
        }
    }
}
