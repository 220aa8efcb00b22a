package push

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import ea.j_2
import ea.k
import i4.i_2
import p3.d_2

class PushTokenRegistry(private val context: Context,
                        private val channel: k) {

    // 0 means Google Play services are available
    private fun isGoogleApiAvailable(): Boolean
        = d_2.k().e(context) == 0


    private fun fetchToken(callback: (String) -> Unit) {
        // An exception while starting the token request is only logged; the callback is not
        // called.
        try {
            FirebaseMessaging
                .getInstance()
                .token
                .b { task -> onTokenComplete(callback, task) }
        } catch (e: Exception) {
            Log.e(TAG, "Error occured when fetching token", e)
        }
    }

    private fun onTokenComplete(callback: (String) -> Unit, task: i_2<*>) {
        if (!task.m()) {
            Log.e(TAG, "Fetching FCM registration token failed", task.h())
        } else {
            // Get new FCM registration token
            val token = task.i() as String

            callback(token)
        }
    }

    private fun requestToken(callback: (String) -> Unit) {
        // Without Google Play services the callback is never called, so a pending "requestToken"
        // call gets no reply.
        if (!isGoogleApiAvailable()) {
            Log.e(TAG, "Google Api is not available")
        } else {
            fetchToken(callback)
        }
    }

    fun onMethodCall(call: j_2, result: k.d_2) {
        // Both the method-call reply and sendTokenToChannel send the token with the same "GCM:"
        // prefix.
        when (call.a) {
            "requestToken" -> requestToken { token -> result.a("GCM:$token") }
            else -> result.c()
        }
    }

    fun sendTokenToChannel() {
        requestToken {
            channel.c("onPushToken", "GCM:$it")
        }
    }

    companion object {
        private const val registryName = "pushTokenRegistry"
        private const val TAG = "PushRegistration"
    }
}
