package app.crash

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import de.lorronix.secureappflutter.Dart
import io.flutter.plugin.common.MethodCall
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashReportPluginTest {
    private val name = "de.lorronix.secureapp/appcenter"
    private val dart = Dart()
    private val activity = dart.activity
    private val messenger = dart.messenger

    @Test
    fun startTracksEventsAndErrorsAndAttachesTheLogFileToACrash() {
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
