package de.lorronix.secureappflutter

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the Dart side for the tests and the start example: MainActivity started as the program starts, its channels called
 * by name through the Flutter stand-in's messenger, and the main looper run until the platform side has answered.
 */
class Dart(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()
    val messenger: BinaryMessenger = activity.flutterEngine.dartExecutor.binaryMessenger

    /** The registered channel of this exact name, else the one whose name ends with it. */
    fun channel(name: String): String {
        val names = BinaryMessenger::class.java.getDeclaredField("handlers").apply { isAccessible = true }.get(messenger) as Map<*, *>
        return if (name in names) name else names.keys.map { it as String }.single { it.endsWith(name) }
    }

    /** Sends one call; with wait, runs the main looper until it is answered. */
    fun call(channel: String, method: String, args: Any? = null, wait: Boolean = true): BinaryMessenger.Reply {
        val reply = messenger.send(channel(channel), MethodCall(method, args))
        if (wait) idleUntil { reply.done }
        return reply
    }

    /** What the platform side has invoked on the channel so far (with this method name, when given). */
    fun events(channel: String, method: String? = null): List<BinaryMessenger.Invocation> {
        val name = channel(channel)
        return synchronized(messenger.invoked) { messenger.invoked.filter { it.channel == name && (method == null || it.call.method == method) } }
    }

    /** Runs the main looper, which other threads post to, until the condition holds; false after ten seconds. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }
}
