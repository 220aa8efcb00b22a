/*
 * Runs a fingerprint scan whose cipher either stores a password given to init or recovers a stored
 * one, and reports results to Flutter. init registers for lifecycle callbacks and starts scanning;
 * pausing cancels the scan and resuming restarts it until stop unregisters, and AuthCallback turns
 * the scan results into channel events.
 */
package app.fingerprint

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import io.flutter.plugin.common.MethodChannel

/**
 * Runs one fingerprint scan tied to the activity's lifecycle and reports every outcome through
 * channel.invokeMethod as an event name plus a payload.
 */
class FingerprintAuth(private val activity: Activity, private val channel: MethodChannel) : Application.ActivityLifecycleCallbacks {
  val deviceSupport by lazy { FingerprintManagerWrapper(activity) }
  val cipherStore by lazy { FingerprintCipherStore(activity) }
  private var userId: String = ""
  private var userSecret: String? = null
  /**
   * This is true when init got a password, so success encrypts and saves it; when false, success
   * decrypts the stored password instead.
   */
  private var encrypted = false
  private var signal: CancellationSignal? = null
  private val authCallback by lazy { AuthCallback() }

  private fun isDeviceSecure(): Boolean =
    activity.getSystemService(KeyguardManager::class.java)?.isKeyguardSecure == true

  fun isFingerprintAvailable(): Boolean =
    deviceSupport.isHardwareDetected()

  fun init(benutzerKennung: String, password: String?) {
    userId = benutzerKennung
    userSecret = password
    encrypted = password != null
    // Registering makes pause and resume cancel and restart the scan; stop must unregister it
    // again.
    activity.getApplication().registerActivityLifecycleCallbacks(this)
    startAuthentication()
  }

  fun stop() {
    cancelScan()
    activity.getApplication().unregisterActivityLifecycleCallbacks(this)
  }

  override fun onActivityResumed(activity: Activity): Unit =
    startAuthentication()

  override fun onActivityPaused(activity: Activity): Unit =
    cancelScan()

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle): Unit =
    Unit

  override fun onActivityStarted(activity: Activity): Unit =
    Unit

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?): Unit =
    Unit

  override fun onActivityStopped(activity: Activity): Unit =
    Unit

  override fun onActivityDestroyed(activity: Activity): Unit =
    Unit

  fun cancelScan() {
    signal?.cancel()
    signal = null
  }

  /**
   * Checks hardware, enrolled fingerprints and a secure keyguard in that order and reports the
   * first one that fails as initError; only when all pass is a cipher built and a scan started.
   */
  fun startAuthentication() {
    if (!isFingerprintAvailable()) {
      channel.invokeMethod("initError", "fingerprintUnavailable")
    } else if (!deviceSupport.hasEnrolledFingerprints()) {
      channel.invokeMethod("initError", "fingerprintNoEnrolledFingerprints")
    } else if (!isDeviceSecure()) {
      channel.invokeMethod("initError", "fingerprintDeviceInsecure")
    } else {
      try {
        val cryptoObject = cipherStore.createCryptoObject(userId, encrypted)
        // A null crypto object deletes this user's stored credentials before
        // disabledForSecurityReasons is reported.
        if (cryptoObject == null) {
          cipherStore.deleteCredentials(userId)
          channel.invokeMethod("disabledForSecurityReasons", null)
        } else {
          signal = CancellationSignal()
          // The signal is kept so that cancelScan can abort this scan later.
          deviceSupport.authenticate(cryptoObject, 0, signal!!, authCallback, null)
        }
      } catch (e: Exception) {
        // Any exception from building the cipher is reported with its message, or an empty string
        // if it has none; the credentials are kept in this case.
        channel.invokeMethod("disabledForSecurityReasons", e.message ?: "")
      }
    }
  }

  private inner class AuthCallback : FingerprintManager.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
      // Ignore `FINGERPRINT_ERROR_CANCELED` since we cancel the scan when the activity is paused,
      // and stay registered so resuming starts it again
      if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
        channel.invokeMethod("scanError", errString.toString())
        // Errors other than a cancel end the session, so resuming no longer restarts the scan.
        stop()
      }
    }

    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
      channel.invokeMethod("scanInfo", helpString.toString())
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
      stop()
      try {
        val cipher = result.cryptoObject!!.cipher!!
        // With a password from init, that value is returned; otherwise the stored password is
        // decrypted with the unlocked cipher.
        val password = if (encrypted) this@FingerprintAuth.userSecret else cipherStore.decryptPassword(cipher, userId)
        if (encrypted && password != null)
          cipherStore.encryptPassword(cipher, userId, password)
        channel.invokeMethod("success", password)
      } catch (e: Exception) {
        // A missing crypto object or any cipher failure removes this user's credentials and
        // reports the exception message.
        cipherStore.deleteCredentials(userId)
        channel.invokeMethod("disabledForSecurityReasons", e.message)
      }
    }

    override fun onAuthenticationFailed() {
      channel.invokeMethod("failed", "FingerprintScanner onAuthenticationFailed")
    }
  }
}
