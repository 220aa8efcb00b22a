/*
 * Connects Flutter method calls to App Center crash reporting and analytics. "start" has to come
 * first: it stores the log file path, registers this object as the Crashes listener and starts App
 * Center. From then on, the listener processes every report without asking the user and attaches
 * the log file's text. The other calls record events and non-fatal errors.
 */
package app.crash

import android.app.Application
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.CrashesListener
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Arrays

class CrashReportPlugin(private val application: Application, private val channel: MethodChannel) : CrashesListener {

    /**
     * Stays empty until "start". File("") does not exist, so no attachment is added before then.
     */
    private var logFilePath = ""

    /**
     * Every report is processed.
     */
    override fun shouldProcess(report: ErrorReport?) = true

    override fun onSendingFailed(report: ErrorReport?, e: Exception?) {
    }

    /**
     * The whole file at logFilePath is attached as text. A missing file gives no attachment.
     */
    override fun getErrorAttachments(report: ErrorReport?): Iterable<ErrorAttachmentLog> {
        val logFile = File(logFilePath)
        if (!logFile.exists()) return Arrays.asList<ErrorAttachmentLog>()
        // Reads the whole file when the report is prepared, so the attachment shows the file's
        // content at that moment.
        val logText = logFile.readText()
        return Arrays.asList(ErrorAttachmentLog.attachmentWithText(logText, "log.txt"))
    }

    /**
     * Reports are sent without asking the user.
     */
    override fun shouldAwaitUserConfirmation() = false

    override fun onSendingSucceeded(report: ErrorReport?) {
    }

    override fun onBeforeSending(report: ErrorReport?) {
    }

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                // Expects [secret key, log path]. Other types or fewer entries throw.
                val arguments = call.arguments as List<Any>
                val appCenterSecretKey = arguments[0] as String
                logFilePath = arguments[1] as String
                // The listener is registered before start, so it is already in place when the SDK
                // starts.
                Crashes.setListener(this)
                AppCenter.start(application, appCenterSecretKey, Analytics::class.java, Crashes::class.java)
                result.success(0)
            }
            "crashTest" -> {
                Crashes.generateTestCrash()
                result.success(0)
            }
            "crash" -> {
                throw Exception()
            }
            "trackEvent" -> {
                val arguments = call.arguments as List<Any>
                val event = arguments[0] as String
                // as? turns a second argument that is not a map into null details instead of
                // throwing.
                val details = arguments[1] as? Map<String, String>
                Analytics.trackEvent(event, details)
                result.success(0)
            }
            "trackCrash" -> {
                val arguments = call.arguments as List<Any>
                val crash = arguments[0] as String
                val details = arguments[1] as? Map<String, String>
                // The string becomes the message of a new Exception, so the recorded stack trace
                // is this handler's, not the caller's.
                Crashes.trackError(Exception(crash), details, null)
                result.success(0)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
