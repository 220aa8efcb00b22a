/*
 * Wraps the system FingerprintManager, looked up lazily on first use, so that calls degrade when
 * the service is unavailable: authenticate then does nothing and both checks return false.
 */
package app.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.os.Handler

class FingerprintManagerWrapper(val context: Context) {

    private val fingerprintManager: FingerprintManager? by lazy {
        context.getSystemService(FingerprintManager::class.java)
    }

    fun authenticate(cryptoObject: FingerprintManager.CryptoObject?,
                     flags: Int,
                     cancel: CancellationSignal?,
                     callback: FingerprintManager.AuthenticationCallback,
                     handler: Handler?) {
        // The argument order differs from this method's signature: the platform call takes cancel
        // before flags.
        fingerprintManager?.authenticate(cryptoObject, cancel, flags, callback, handler)
    }

    fun hasEnrolledFingerprints(): Boolean {
        return fingerprintManager?.hasEnrolledFingerprints() == true
    }

    fun isHardwareDetected(): Boolean {
        return fingerprintManager?.isHardwareDetected() == true
    }
}
