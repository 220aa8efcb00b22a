package bankingapp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import de.prirovik.ihb.mobile.secureapp.BankingAppRemoteService
import remote.control.ShiftClient
import session.DeviceSession

/** The SecureApp's client toward the banking app's ShiftService. */
class BankingAppConnector(private val context: Context) : ShiftClient(
    context,
    ComponentName(context, BankingAppRemoteService::class.java),
    ComponentName(BANKING_APP_PACKAGE, BANKING_APP_SERVICE)
) {
    /** Returns the user to the app that sent the request; false when that app has no launch activity. */
    fun handleRequest(request: DeviceSession): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(request.sender.packageName) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    companion object {
        // The banking app's id and its ShiftService (the code names neither; also in the manifest's <queries>).
        const val BANKING_APP_PACKAGE = "de.prirovik.ihb.mobile.bankingapp.sparda.produktion"
        const val BANKING_APP_SERVICE = "de.prirovik.ihb.mobile.bankingapp.SecureAppRemoteService"
    }
}
