/*
 * Gets the Firebase Cloud Messaging registration token and passes it to Flutter with a "GCM:"
 * prefix. It goes either as the reply to a "requestToken" call or pushed as "onPushToken". Both
 * paths check Google Play services first, then ask Firebase for the token asynchronously. Failures
 * at either step are only logged, and the callback runs only with a successful token.
 */
package push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PushTokenRegistry(private val context: Context,
                        private val channel: MethodChannel) {

    // 0 means Google Play services are available
    private fun isGoogleApiAvailable(): Boolean
        = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0


    private fun fetchToken(callback: (String) -> Unit) {
        try {
            // Only exceptions thrown while starting the request are caught here; a failed task
            // arrives later in onTokenComplete.
            FirebaseMessaging
                .getInstance()
                .token
                .addOnCompleteListener { task -> onTokenComplete(callback, task) }
        } catch (e: Exception) {
            Log.e(TAG, "Error occured when fetching token", e)
        }
    }

    private fun onTokenComplete(callback: (String) -> Unit, task: Task<*>) {
        if (!task.isSuccessful) {
            Log.e(TAG, "Fetching FCM registration token failed", task.exception)
        } else {
            // Get new FCM registration token
            val token = task.result as String

            callback(token)
        }
    }

    private fun requestToken(callback: (String) -> Unit) {
        if (!isGoogleApiAvailable()) {
            Log.e(TAG, "Google Api is not available")
        } else {
            fetchToken(callback)
        }
    }

    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "requestToken" -> requestToken { token -> result.success("GCM:$token") }
            else -> result.notImplemented()
        }
    }

    fun sendTokenToChannel() {
        requestToken {
            channel.invokeMethod("onPushToken", "GCM:$it")
        }
    }

    companion object {
        private const val registryName = "pushTokenRegistry"
        private const val TAG = "PushRegistration"
    }
}
