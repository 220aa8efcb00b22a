package app.darkmode

import android.app.Activity
import android.content.res.Configuration
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Tells Dart whether the system shows the night (dark) theme. */
class DarkModeHandler(private val activity: Activity, channel: MethodChannel) {
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isDarkModeEnabled" -> result.success(
                activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            )
            else -> result.notImplemented()
        }
    }
}
