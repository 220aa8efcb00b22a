package app.time

import android.app.Activity
import android.provider.Settings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Tells Dart whether the device takes its time from the network (Settings.Global.AUTO_TIME). */
class TimeServiceHandler(private val activity: Activity, channel: MethodChannel) {
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isAutomaticTimeEnabled" -> result.success(
                Settings.Global.getInt(activity.contentResolver, Settings.Global.AUTO_TIME, 0) != 0
            )
            else -> result.notImplemented()
        }
    }
}
