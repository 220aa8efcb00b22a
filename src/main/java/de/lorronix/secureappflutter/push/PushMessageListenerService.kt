/*
 * Firebase messaging service that shows the "message" field of each incoming data message as a
 * high-priority notification that opens MainActivity. Token refreshes are forwarded through
 * MainActivity.pushRegistration. Every notification uses the same id, so a new message replaces
 * the one before it instead of stacking.
 */
package de.lorronix.secureappflutter.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import de.lorronix.secureappflutter.MainActivity
import de.prirovik.ihb.mobile.secureapp.sparda.produktion.R

class PushMessageListenerService : FirebaseMessagingService() {

    companion object {
        private const val channelId = "SecureApp_Transaction_01"
        private const val requestCode = 0
        private const val notificationId = 0
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // If the data has no "message" key, null is passed and the notification shows without body
        // text.
        showNotification(message.data["message"])
    }

    override fun onNewToken(token: String) {

        MainActivity.pushRegistration.sendTokenToChannel()
    }

    private fun showNotification(message: String?) {

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(R.drawable.ic_image_notification)
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
        builder.color = resources.getColor(R.color.notification_accent)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(message)
        builder.setTicker(message)
        builder.setAutoCancel(true)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setDefaults(Notification.DEFAULT_ALL)
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // With a fixed request code and FLAG_UPDATE_CURRENT, a single PendingIntent is reused;
        // FLAG_IMMUTABLE is required from Android 12 on.
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating one again with an existing id
        // keeps the first channel's settings, so repeating this for each message changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId, "Transaktion", NotificationManager.IMPORTANCE_HIGH))
        }
        notificationManager.notify(notificationId, builder.build())
    }
}
