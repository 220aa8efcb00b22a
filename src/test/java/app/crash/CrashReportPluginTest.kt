package app.crash

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportPluginTest {
    private val name = "de.lorronix.secureapp/appcenter"
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

    @Test
    fun startTracksEventsAndErrorsAndAttachesTheLogFileToACrash() {
        val channel = MethodChannel(messenger, name)
        val plugin = CrashReportPlugin(activity.application, channel)
        channel.setMethodCallHandler { call, result -> plugin.handleMethodCall(call, result) }
        val log = File(activity.filesDir, "app.log").apply { writeText("line 1\n") }

        assertEquals(0, messenger.send(name, MethodCall("start", listOf("secret-1", log.path))).value)
        assertEquals("secret-1", AppCenter.appSecret)
        assertEquals(listOf(Analytics::class.java, Crashes::class.java), AppCenter.services)

        assertEquals(0, messenger.send(name, MethodCall("trackEvent", listOf("login", mapOf("step" to "2")))).value)
        assertEquals("login" to mapOf("step" to "2"), Analytics.events.last().let { it.key to it.value })
        assertEquals(0, messenger.send(name, MethodCall("trackCrash", listOf("boom", null))).value)
        assertEquals("boom", Crashes.trackedErrors.last().throwable.message)

        // an uncaught exception reaches the plugin as CrashesListener, which attaches the log file
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("x"))
        val attachment = Crashes.reports.last().attachments.single()
        assertEquals("log.txt" to "line 1\n", attachment.fileName to attachment.text)
    }
}
