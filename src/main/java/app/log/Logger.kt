package app.log

import android.util.Log

/** The app's own log lines (the SDK logs through SdkLogger). */
object Logger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
