/*
 * Dispatches Flutter method-channel calls for fingerprint login to a lazily created
 * FingerprintAuth and its cipherStore, and answers each call on result; unknown method names get
 * notImplemented.
 */
package app.fingerprint

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FingerprintMethodHandler(private val activity: Activity, private val channel: MethodChannel) {

    private val helper: FingerprintAuth by lazy { FingerprintAuth(activity, channel) }

    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startScan" -> {
                // startScan expects a list of two strings, and an empty second entry is passed to
                // init as null. A list with fewer than two entries throws an
                // IndexOutOfBoundsException.
                with(call.arguments as List<String>) {
                    helper.init(this[0], if (this[1].isEmpty()) null else this[1])
                }
                result.success(0)
            }

            "stopScan" -> {
                helper.stop()
                result.success(0)
            }

            "isAvailable" -> result.success(helper.isFingerprintAvailable())
            "isFingerprintEnabled" -> result.success(helper.cipherStore.hasCredentials(call.arguments.toString()))
            "clear" -> {
                helper.cipherStore.deleteCredentials(call.arguments as String)
                result.success(0)
            }
            else -> result.notImplemented()
        }
    }
}
