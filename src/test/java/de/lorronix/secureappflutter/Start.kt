package de.lorronix.secureappflutter

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import androidkeystore.AndroidKeyStoreProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import de.lorronix.secureappflutter.push.PushMessageListenerService
import de.prirovik.ihb.mobile.secureapp.BankingAppRemoteService
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import remote.control.Callback
import remote.control.ErrorCode
import remote.control.ShiftClient

/**
 * The start example: MainActivity started under Robolectric as Android starts it, fed the Dart side's calls from the file
 * named by -Dstart.calls, one a line: `channel method arguments-as-JSON` (a channel by its name or a unique end of it).
 * It prints each reply (<), each call the platform side makes toward Dart (* event, ? awaiting an answer) and what the
 * host sees (!). `answer method JSON` answers the oldest open platform call of that name; `host ...` acts as the device:
 * intent URI, permission NAME granted|denied, finger touched|rejected, camera [TEXT] (a QR code held up, or none), back,
 * pause, resume, push {data}, token, bank FingerprintEnabled|AppShift [device].
 * Run with: mvn -B -q test -Dtest=Start -Dstart.calls=start/calls.txt -Dnb.codes=start/codes.txt
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private lateinit var dart: Dart
    private val aliases = mutableMapOf<String, String>()
    private val open = mutableListOf<Triple<String, String, BinaryMessenger.Reply>>()
    private val answered = mutableSetOf<BinaryMessenger.Invocation>()
    private var seen = 0
    private var scanner: ActivityController<out Activity>? = null
    private var mainFinished = false

    @Test
    fun run() {
        AndroidKeyStoreProvider.install()
        dart = Dart()
        val app = dart.activity.application
        // the device: a fingerprint sensor with a finger enrolled, a secure lock screen, Play services
        val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        for (line in File(System.getProperty("start.calls") ?: error("-Dstart.calls=FILE missing")).readLines()) {
            println("> $line")
            val words = line.trim().split(Regex("\\s+"), 3)
            when {
                line.isBlank() || line.startsWith("#") -> continue
                words[0] == "host" -> host(words[1], words.getOrElse(2) { "" }, sensor)
                words[0] == "answer" -> answer(words[1], value(words.getOrElse(2) { "null" }))
                else -> {
                    aliases.putIfAbsent(dart.channel(words[0]), words[0])
                    open.add(Triple(words[0], words[1], dart.call(words[0], words[1], value(words.getOrElse(2) { "null" }), false)))
                }
            }
            settle()
        }
        open.forEach { println("< ${it.first} ${it.second}: no reply") }
    }

    private fun host(action: String, args: String, sensor: ShadowFingerprintManager) {
        val app = dart.activity.application
        when (action) {
            "intent" -> dart.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(args)))
            "permission" -> {
                val (name, answer) = args.split(" ")
                val permission = if ('.' in name) name else "android.permission.$name"
                val granted = answer == "granted"
                if (granted) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
                val asked = shadowOf(dart.activity).lastRequestedPermission ?: return println("! nothing asked for it")
                dart.activity.onRequestPermissionsResult(asked.requestCode, arrayOf(permission),
                    intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            }
            "finger" -> if (args == "touched") sensor.authenticationSucceeds() else sensor.authenticationFails()
            "camera" -> if (args.isEmpty()) System.clearProperty("camera.image") else System.setProperty("camera.image", QrScanTest.qrImage(args).path)
            "back" -> scanner?.get()?.onBackPressed() ?: dart.activity.onBackPressed()
            "pause" -> dart.controller.pause()
            "resume" -> dart.controller.resume()
            "push" -> {
                val data = (value(args) as Map<*, *>).map { (k, v) -> k.toString() to v.toString() }.toMap()
                Robolectric.buildService(PushMessageListenerService::class.java).create().get().onMessageReceived(RemoteMessage(data))
                val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                shadowOf(manager).allNotifications.forEach { println("! notification ${shadowOf(it).contentTitle}: ${shadowOf(it).contentText}") }
            }
            "token" -> Robolectric.buildService(PushMessageListenerService::class.java).create().get()
                .onNewToken(FirebaseMessaging.getInstance().token.result)
            "bank" -> bank(action = args.substringBefore(' '), device = args.substringAfter(' ', ""))
            else -> println("! unknown host action $action")
        }
    }

    /** The banking app binds BankingAppRemoteService and asks it, as remote.control's client does. */
    private fun bank(action: String, device: String) {
        val app = dart.activity.application
        val bank = AppBridgeTest.installBankingApp(app)
        val callback = object : Callback<Boolean> {
            override fun onSuccess(data: Boolean?) = println("! bank $action: $data")
            override fun onError(errorCode: ErrorCode, message: String?) = println("! bank $action: $errorCode $message")
        }
        val client = ShiftClient(app, bank, ComponentName(app, BankingAppRemoteService::class.java))
        if (action == "AppShift") client.checkAppShift(device, callback) else client.checkFingerprintEnabled(callback)
    }

    private fun answer(method: String, value: Any?) {
        val asked = synchronized(dart.messenger.invoked) {
            dart.messenger.invoked.take(seen).firstOrNull { it.call.method == method && it.result != null && it !in answered }
        } ?: return println("! no open call $method")
        answered.add(asked)
        asked.result.success(value)
    }

    /** Runs the main looper and prints what happens until the replies are in and all is quiet (or 3 s without news). */
    private fun settle() {
        var quietSince = System.currentTimeMillis()
        while (true) {
            if (report()) quietSince = System.currentTimeMillis()
            val quiet = System.currentTimeMillis() - quietSince
            if (quiet > 3000 || quiet > 300 && open.isEmpty()) return
            dart.idleUntil { true }
            Thread.sleep(20)
        }
    }

    private fun report(): Boolean {
        var news = false
        for (reply in open.filter { it.third.done }) {
            val (channel, method, r) = reply
            println("< $channel $method: " + when {
                r.notImplemented -> "notImplemented"
                r.errorCode != null -> "error ${r.errorCode} ${r.errorMessage}"
                else -> json(r.value)
            })
            open.remove(reply)
            news = true
        }
        val invoked = synchronized(dart.messenger.invoked) { dart.messenger.invoked.toList() }
        for (call in invoked.drop(seen)) {
            val channel = aliases[call.channel] ?: call.channel.substringAfterLast('/')
            println("${if (call.result == null) "*" else "?"} $channel ${call.call.method} ${json(call.call.arguments)}")
            news = true
        }
        seen = invoked.size
        val started = shadowOf(dart.activity.application).nextStartedActivity
        if (started != null) {
            news = true
            println("! started ${started.component?.flattenToShortString() ?: "${started.action} ${started.dataString}"}")
            if (started.component?.className == MainActivity::class.java.name) {
                dart.controller.newIntent(started)
            } else if (started.component?.packageName == dart.activity.packageName) {
                dart.controller.pause()
                scanner = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup()
            }
        }
        if (scanner?.get()?.isFinishing == true) {
            println("! ${scanner!!.get().javaClass.simpleName} finished")
            scanner!!.pause().stop().destroy()
            scanner = null
            dart.controller.resume()
            news = true
        }
        if (dart.activity.isFinishing && !mainFinished) {
            println("! MainActivity finished")
            mainFinished = true
            news = true
        }
        return news
    }

    private fun value(text: String): Any? = plain(JSONTokener(text).nextValue())

    private fun plain(v: Any?): Any? = when (v) {
        JSONObject.NULL -> null
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        else -> v
    }

    private fun json(v: Any?): String = when (v) {
        null -> "null"
        is String -> JSONObject.quote(v).replace("\\/", "/")
        else -> JSONObject.wrap(v).toString().replace("\\/", "/")
    }
}
