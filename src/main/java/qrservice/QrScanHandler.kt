/*
 * Bridges QR scanning between a Flutter method channel and a native scanner activity. A "scan"
 * call stores its reply handle and launches the scanner for a result, and onScanResult later
 * answers that stored call once and clears it. Codes are checked by calling "isValid" on the Dart
 * side from the main looper. Its reply of a boolean and a message reaches the callback.
 */
package qrservice

import android.app.Activity
import android.content.Intent
import android.os.Handler
import de.lorronix.secureappflutter.MainActivity
import de.lorronix.secureappflutter.qrscan.ScanQrCodeActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class QrScanHandler(private val activity: Activity,
                    private val channel: MethodChannel) {

    /**
     * Holds at most one unanswered scan call; a new scan replaces it, and onScanResult does
     * nothing when none is pending.
     */
    private var pendingResult: MethodChannel.Result? = null

    fun onScanResult(text: String) {
        pendingResult?.success(text)
        pendingResult = null
    }

    fun startScan(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "scan" -> {
                pendingResult = result

                val intent = Intent(activity, ScanQrCodeActivity::class.java)
                MainActivity.instance.active = false
                // request code of the scanner activity
                activity.startActivityForResult(intent, 100)
            }

            else -> result.notImplemented()
        }
    }

    fun validateQrCode(code: String, callback: (Boolean, String) -> Unit) {
        // Posting to the main looper lets callers on other threads, such as the scanner, use the
        // channel from the main thread.
        val handler = Handler(activity.mainLooper)
        handler.post {
            validateCode(code, callback)
        }
    }

    private fun validateCode(code: String, callback: (Boolean, String) -> Unit) {
        channel.invokeMethod("isValid", code, object: MethodChannel.Result {
            override fun success(reply: Any?) {
                val values = reply as List<Any>
                val isValid = values[0] as Boolean
                val message = values[1] as String
                callback(isValid, message)
            }


            // Channel errors and a missing handler both report the code as invalid with a fixed
            // message.
            override fun error(errorCode: String, message: String?, details: Any?) {
                callback(false, "QRService PlatformChannel Error")
            }

            override fun notImplemented() {
                callback(false, "QRService PlatformChannel not implemented")
            }
        })
    }

    fun notifyDismissed() {
        channel.invokeMethod("dismissed", null)
    }
}
