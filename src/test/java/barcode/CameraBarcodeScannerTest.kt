package barcode

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraBarcodeScannerTest {
    @Test
    fun aQrCodeInFrontOfTheCameraIsDecodedToItsText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val image = File(activity.filesDir, "qr.png")
        val matrix = QRCodeWriter().encode("ac:12345-abc", BarcodeFormat.QR_CODE, 240, 240)
        val png = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 240) for (y in 0 until 240) png.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        ImageIO.write(png, "png", image)
        System.setProperty("camera.image", image.path)
        val view = PreviewView(activity).also { activity.setContentView(it) }
        val owner = object : LifecycleOwner {
            override val lifecycle = object : Lifecycle() {
                override fun addObserver(observer: LifecycleObserver) {}
                override fun removeObserver(observer: LifecycleObserver) {}
                override val currentState = State.RESUMED
            }
        }

        val codes = mutableListOf<String>()
        startScanner(activity, owner, view, BarcodeFormat.QR_CODE) { codes += it }
        val end = System.currentTimeMillis() + 10_000
        while (codes.isEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        ProcessCameraProvider.getInstance(activity).get().unbindAll()
        System.clearProperty("camera.image")
        assertEquals("ac:12345-abc", codes.firstOrNull())
    }
}
