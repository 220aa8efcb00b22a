package qrservice

import android.app.Activity
import android.content.Intent
import android.os.Handler
import de.lorronix.secureappflutter.MainActivity
import de.lorronix.secureappflutter.qrscan.ScanQrCodeActivity
import ea.j_2
import ea.k

class QrScanHandler(private val activity: Activity,
                    private val channel: k) {

    /**
     * Holds at most one call; a new "scan" replaces an unanswered earlier result, which then never
     * gets a reply.
     */
    private var pendingResult: k.d_2? = null

    fun onScanResult(text: String) {
        pendingResult?.a(text)
        // Cleared after use, so a later scan result is dropped instead of answering the same call
        // twice.
        pendingResult = null
    }

    fun startScan(call: j_2, result: k.d_2) {
        when (call.a) {
            "scan" -> {
                pendingResult = result

                val intent = Intent(activity, ScanQrCodeActivity::class.java)
                MainActivity.getInstance().setActive(false)
                // request code of the scanner activity
                activity.startActivityForResult(intent, 100)
            }

            else -> result.c()
        }
    }

    fun validateQrCode(code: String, callback: (Boolean, String) -> Unit) {
        val handler = Handler(activity.mainLooper)
        // Posting to the main looper keeps the channel call on the main thread, whatever thread
        // calls validateQrCode.
        handler.post {
            validateCode(code, callback)
        }
    }

    private fun validateCode(code: String, callback: (Boolean, String) -> Unit) {
        channel.d("isValid", code, object: k.d_2 {
            override fun a(o: Any?) {
                // The reply must be a list with a Boolean first and a String second; anything else
                // throws here.
                val arg = o as List<Any>
                val ret = arg[0] as Boolean
                val msg = arg[1] as String
                callback(ret, msg)
            }


            override fun b(errorCode: String, message: String?, details: Any?) {
                callback(false, "QRService PlatformChannel Error")
            }

            override fun c() {
                callback(false, "QRService PlatformChannel not implemented")
            }
        })
    }

    fun notifyDismissed() {
        channel.c("dismissed", null)
    }
}
