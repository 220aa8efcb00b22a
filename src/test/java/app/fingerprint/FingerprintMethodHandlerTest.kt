package app.fingerprint

import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import androidkeystore.AndroidKeyStoreProvider
import de.lorronix.secureappflutter.Dart
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class FingerprintMethodHandlerTest {
    private val name = "de.lorronix.secureapp/biometric"
    private val dart = Dart()
    private val activity = dart.activity
    private val messenger = dart.messenger
    private val sensor: ShadowFingerprintManager = Shadow.extract(activity.getSystemService(FingerprintManager::class.java))

    init {
        AndroidKeyStoreProvider.install()
    }

    private fun call(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments)).value

    // starts a scan, touches the sensor unless the scan ended at once, and gives the event Dart receives
    private fun scan(userId: String, password: String): Pair<String, Any?> {
        messenger.invoked.clear()
        assertEquals(0, call("startScan", listOf(userId, password)))
        if (messenger.invoked.isEmpty()) sensor.authenticationSucceeds()
        shadowOf(Looper.getMainLooper()).idle()
        return messenger.invoked.single().call.let { it.method to it.arguments }
    }

    @Test
    fun startScanStoresThePasswordAndGivesItBackAfterTheSensorIsTouched() {
        assertEquals(false, call("isAvailable", null))
        assertEquals("initError" to "fingerprintUnavailable", scan("u1", "secret"))

        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        assertEquals(true, call("isAvailable", null))
        assertEquals(false, call("isFingerprintEnabled", "u1"))

        assertEquals("success" to "secret", scan("u1", "secret"))
        assertEquals(true, call("isFingerprintEnabled", "u1"))
        assertEquals(false, call("isFingerprintEnabled", "u2"))
        // an empty password asks for the stored one, decrypted with the cipher the touch unlocked
        assertEquals("success" to "secret", scan("u1", ""))

        assertEquals(0, call("clear", "u1"))
        assertEquals(false, call("isFingerprintEnabled", "u1"))
    }

    @Test
    fun aScanCanceledByPausingStartsAgainAtResume() {
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        assertEquals(0, call("startScan", listOf("u1", "secret")))
        val scan = ReflectionHelpers.getStaticField<FingerprintManager.AuthenticationCallback>(ShadowFingerprintManager::class.java, "pendingCallback")
        dart.controller.pause()
        scan.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled")
        dart.controller.resume()
        messenger.invoked.clear()
        sensor.authenticationSucceeds()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("success" to "secret", messenger.invoked.single().call.let { it.method to it.arguments })
    }
}
