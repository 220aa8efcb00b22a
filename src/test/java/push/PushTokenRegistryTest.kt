package push

import android.content.pm.PackageInfo
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTokenRegistryTest {
    private val name = "de.lorronix.secureapp/push_notification"
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

    @Test
    fun requestTokenAnswersTheFcmTokenOnlyWithPlayServices() {
        val registry = PushTokenRegistry(activity, MethodChannel(messenger, name))
        MethodChannel(messenger, name).setMethodCallHandler { call, result -> registry.onMethodCall(call, result) }

        val without = messenger.send(name, MethodCall("requestToken", null))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(without.done)

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val reply = messenger.send(name, MethodCall("requestToken", null))
        registry.sendTokenToChannel()
        shadowOf(Looper.getMainLooper()).idle()
        val token = "GCM:" + FirebaseMessaging.getInstance().token.result
        assertEquals(token, reply.value)
        val event = messenger.invoked.single()
        assertEquals(listOf(name, "onPushToken", token), listOf(event.channel, event.call.method, event.call.arguments))
    }
}
