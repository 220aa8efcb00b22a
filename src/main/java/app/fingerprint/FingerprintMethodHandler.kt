package app.fingerprint

import android.app.Activity
import ea.j_2
import ea.k

class FingerprintMethodHandler(private val activity: Activity, private val channel: k) {

    /**
     * Lazy, so FingerprintAuth is built only on the first call that needs it.
     */
    private val helper: FingerprintAuth by lazy { FingerprintAuth(activity, channel) }

    fun onMethodCall(call: j_2, result: k.d_2) {
        when (call.a) {
            "startScan" -> {
                with(call.b as List<String>) {
                    // Expects at least two list entries. An empty second entry is passed on as
                    // null.
                    helper.init(this[0], if (this[1].isEmpty()) null else this[1])
                }
                result.a(0)
            }

            "stopScan" -> {
                helper.stop()
                result.a(0)
            }

            "isAvailable" -> result.a(helper.isFingerprintAvailable())
            "isFingerprintEnabled" -> result.a(helper.keyStore.hasCredentials(call.b.toString()))
            "clear" -> {
                helper.keyStore.deleteCredentials(call.b as String)
                result.a(0)
            }
            else -> result.c()
        }
    }
}
