package de.lorronix.secureappflutter

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import de.lorronix.secureappflutter.push.PushMessageListenerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val service get() = Robolectric.buildService(PushMessageListenerService::class.java).create().get()

    @Test
    fun pushMessageShowsNotificationThatOpensTheApp() {
        val dart = Dart()
        service.onMessageReceived(RemoteMessage(mapOf("message" to "Neue Transaktion")))
        val manager = dart.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("SecureApp", shadowOf(notification).contentTitle)
        assertEquals("Neue Transaktion", shadowOf(notification).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun tokenReachesDartOnlyWithPlayServices() {
        val dart = Dart()
        val without = dart.call("push_notification", "requestToken", wait = false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(without.done)

        shadowOf(dart.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val token = "GCM:" + FirebaseMessaging.getInstance().token.result
        assertEquals(token, dart.call("push_notification", "requestToken").value)
        service.onNewToken("neu")
        assertTrue(dart.idleUntil { dart.events("push_notification", "onPushToken").isNotEmpty() })
        assertEquals(token, dart.events("push_notification", "onPushToken").single().call.arguments)
    }
}
