package app.logging

import android.app.Activity
import app.device.DeviceSdkPlugin
import app.model.LogLevel
import browser.listeners.SdkLogListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Forwards the SDK's log lines to Dart as onLogMessage [message, level] while enabled. DeviceSdkPlugin.exitSdk detaches
 * it, so Dart enables it again after each init.
 */
class AstLoggingHandler(private val activity: Activity, private val sdk: DeviceSdkPlugin, private val channel: MethodChannel) :
    SdkLogListener {
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "enableLogging" -> {
                sdk.setCallback(this)
                result.success(0)
            }
            "disableLogging" -> {
                sdk.setCallback(null)
                result.success(0)
            }
            else -> result.notImplemented()
        }
    }

    override fun onReceiveLogMessage(message: String, level: LogLevel) {
        // SDK lines come from any thread; channel calls must run on the main thread.
        activity.runOnUiThread {
            channel.invokeMethod("onLogMessage", listOf(message, level.ordinal))
        }
    }
}
