package app.review

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Opens this app's page in the store; Dart learns whether an activity took it. */
class StoreReviewHandler(private val activity: Activity, channel: MethodChannel) {
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openStoreListing" -> {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    result.success(true)
                } catch (e: ActivityNotFoundException) {
                    result.success(false)
                }
            }
            else -> result.notImplemented()
        }
    }
}
