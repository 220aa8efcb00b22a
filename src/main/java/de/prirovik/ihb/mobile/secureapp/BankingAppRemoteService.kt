package de.prirovik.ihb.mobile.secureapp

import android.content.ComponentName
import android.content.Intent
import app.bridge.AppBridgePlugin
import de.lorronix.secureappflutter.MainActivity
import remote.control.ShiftService
import session.DeviceSession

/**
 * RemoteService used for communication with the BankingApp.
 *
 * When a known device is registered, the service starts the MainActivity.
 */
class BankingAppRemoteService : ShiftService() {

    /**
     * Checks if the device from BankingApp is allowed to access the SecureApp
     */
    override fun isAppShiftPossible(sender: ComponentName, deviceName: String): Boolean {
        // A new plugin is built on every call. Only names it already knows are allowed.
        return AppBridgePlugin(this, null).containsDeviceName(deviceName)
    }

    /**
     * Checks if this device has a session for the SecureApp
     */
    override fun isFingerprintEnabled(sender: ComponentName): Boolean {
        // A session is reported whenever isTouchIdEnabled is true, whatever the sender.
        return AppBridgePlugin(this, null).isTouchIdEnabled()
    }

    /**
     * Registers the device name from the BankingApp and starts the MainActivity
     * with the new session if the device name is known.
     */
    override fun isAppShift(sender: ComponentName, deviceName: String): Boolean {
        val success = AppBridgePlugin(this, null).containsDeviceName(deviceName)
        if (success) {
            openMainActivity(DeviceSession(sender, deviceName))
        }
        return success
    }

    private fun openMainActivity(session: DeviceSession) {
        // Stored before the activity starts so MainActivity can read it through getSession.
        currentSession = session
        val intent = Intent(this, MainActivity::class.java)
        // Starting an activity from a service context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    companion object {
        /**
         * Held only in memory for the process. Each registration overwrites it, and it is lost
         * when the process ends.
         */
        private var currentSession: DeviceSession? = null

        fun getSession(): DeviceSession? {
            return currentSession
        }

        fun setSession(deviceSession: DeviceSession?) {
            currentSession = deviceSession
        }
    }
}
