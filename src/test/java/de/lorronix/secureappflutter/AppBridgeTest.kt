package de.lorronix.secureappflutter

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import app.bridge.AppBridgePlugin
import bankingapp.BankingAppConnector
import de.prirovik.ihb.mobile.secureapp.BankingAppRemoteService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remote.control.Callback
import remote.control.ErrorCode
import remote.control.ShiftClient
import session.DeviceSession

@RunWith(RobolectricTestRunner::class)
class AppBridgeTest {
    private fun switch(device: String) = Intent(Intent.ACTION_VIEW, Uri.parse("secureapp://switch?device=$device&userId=u7"))

    @Test
    fun switchFromKnownDeviceReturnsToBankingApp() {
        val dart = Dart()
        dart.call("appbridge", "updateDeviceName", listOf("u71", "iPhone"))
        dart.call("appbridge", "updateDeviceName", listOf("u7", "iPad"))
        // each user keeps its own device name, and only a whole stored name is known
        assertTrue(AppBridgePlugin(dart.activity, null).containsDeviceName("iPhone"))
        assertFalse(AppBridgePlugin(dart.activity, null).containsDeviceName("Pad"))
        dart.controller.newIntent(switch("iPad"))
        assertEquals("u7", dart.call("appbridge", "benutzerkennungToSetActive").value)
        assertEquals(true, dart.call("appbridge", "returnToBankingAppIfNeeded").value)
        assertTrue(dart.activity.isFinishing)
    }

    @Test
    fun switchFromUnknownDeviceClosesTheApp() {
        assertTrue(Dart(switch("iPad")).activity.isFinishing)
    }

    /** The banking app binds BankingAppRemoteService (and, standing in for its own ShiftService, the same service). */
    @Test
    fun bankingAppShiftsToSecureAppAndBack() {
        val dart = Dart()
        val app = dart.activity.application
        dart.call("appbridge", "updateDeviceName", listOf("u7", "iPad"))
        dart.call("appbridge", "updateTouchIdState", true)
        assertEquals(false, dart.call("appbridge", "isTouchIdEnabledInBankingapp").value)

        val ours = ComponentName(app, BankingAppRemoteService::class.java)
        val bank = installBankingApp(app)
        assertEquals(true, dart.call("appbridge", "isTouchIdEnabledInBankingapp").value)

        val replies = mutableListOf<Any?>()
        val client = ShiftClient(app, bank, ours)
        val callback = object : Callback<Boolean> {
            override fun onSuccess(data: Boolean?) { replies.add(data) }
            override fun onError(errorCode: ErrorCode, message: String?) { replies.add(errorCode) }
        }
        client.checkAppShift("Unbekannt", callback)
        client.checkFingerprintEnabled(callback)
        client.checkAppShift("iPad", callback)
        assertTrue(dart.idleUntil { replies.size == 3 })
        assertEquals(listOf(false, true, true), replies)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(DeviceSession(bank, "iPad"), BankingAppRemoteService.getSession())

        // back to the banking app once the SDK is closed
        assertEquals(true, dart.call("appbridge", "returnToBankingAppIfNeeded").value)
        assertEquals(bank.packageName, shadowOf(app).nextStartedActivity.component!!.packageName)
        assertEquals(null, BankingAppRemoteService.getSession())
        assertFalse(dart.activity.isFinishing)
    }

    companion object {
        /** The banking app installed and launchable; our service bound at its own component and, standing in for the
         *  banking app's own, at BankingAppConnector's. Returns the banking app's service. */
        fun installBankingApp(app: Application): ComponentName {
            val bank = ComponentName(BankingAppConnector.BANKING_APP_PACKAGE, BankingAppConnector.BANKING_APP_SERVICE)
            for (target in listOf(ComponentName(app, BankingAppRemoteService::class.java), bank)) {
                val binder = Robolectric.buildService(BankingAppRemoteService::class.java).create().get().onBind(Intent())
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(target), target, binder)
            }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = bank.packageName })
            val start = ComponentName(bank.packageName, "${bank.packageName}.Start")
            shadowOf(app.packageManager).addActivityIfNotPresent(start)
            shadowOf(app.packageManager).addIntentFilterForActivity(start, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            return bank
        }
    }
}
