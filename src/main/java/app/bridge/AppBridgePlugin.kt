/*
 * Answers Flutter method-channel calls about a fingerprint flag, stored device names and leaving
 * the app again, and keeps the flag and names in the default shared preferences. A switch URI
 * passed to handleSwitchUri sets two fields that later calls use up: awaitingReturn and
 * pendingUserId. "returnToBankingAppIfNeeded" then either exits the SDK and finishes the activity,
 * or hands a pending DeviceSession to BankingAppConnector. "benutzerkennungToSetActive" hands out
 * pendingUserId once. So handleSwitchUri has to run before those calls for them to find anything
 * set.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import android.widget.Toast
import bankingapp.BankingAppConnector
import session.DeviceSession
import de.lorronix.secureappflutter.MainActivity
import de.prirovik.ihb.mobile.secureapp.BankingAppRemoteService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import remote.control.Callback
import remote.control.ErrorCode

class AppBridgePlugin(private val context: Context, private val channel: MethodChannel?) {
    /**
     * Reads the local flag written by "updateTouchIdState" and gives false if it was never stored.
     * "isTouchIdEnabledInBankingapp" asks BankingAppConnector instead.
     */
    fun isTouchIdEnabled(): Boolean {
        val defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            ?: return false
        return defaultSharedPrefs.getBoolean(touchIdEnabledPrefsKey, false)
    }

    fun setTouchIdEnabled(state: Boolean) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context) ?: return
        val editor = sharedPreferences.edit()
        editor.putBoolean(touchIdEnabledPrefsKey, state)
        // commit writes synchronously, so isTouchIdEnabled called right after sees the new value.
        editor.commit()
    }

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "updateTouchIdState" -> {
                // The argument must be a Boolean. Any other type throws before the result is
                // answered.
                val state = call.arguments as Boolean
                setTouchIdEnabled(state)
                result.success(0)
            }
            "isTouchIdEnabledInBankingapp" -> {
                // No answer is sent here. TouchIdCallback answers later, once the connector calls
                // back.
                BankingAppConnector(context).checkFingerprintEnabled(TouchIdCallback(result))
            }
            "updateDeviceName" -> {
                // Expects [uid, name]. A list with fewer than two entries throws an index error.
                val arguments = call.arguments as List<String>
                val uid = arguments[0];
                val deviceName = arguments[1];
                storeDeviceName(uid, deviceName);
                result.success(0)
            }
            "returnToBankingAppIfNeeded" -> {
                // Cleared before exiting so that a repeated call does not take this branch again.
                if (context is Activity && awaitingReturn) {
                    awaitingReturn = false
                    val sdk = MainActivity.instance.sdk
                    // When it is invoked, the action answers true and then finishes the activity.
                    sdk.exitSdk(FinishReturnAction(result, this))
                } else {
                    // Forward a pending request of the banking app, else answer false
                    val request = BankingAppRemoteService.getSession()
                    if (request != null) {
                        val sdk = MainActivity.instance.sdk
                        sdk.exitSdk(ReturnToBankingAppAction(result, request))
                    } else {
                        result.success(false)
                    }
                }
            }
            "benutzerkennungToSetActive" -> {
                // The value is handed out once. A second call gets null until another switch URI
                // sets a new user id.
                result.success(pendingUserId)
                pendingUserId = null
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Casts plugin.context to Activity, which holds because it is only created in the branch that
     * checked this.
     */
    class FinishReturnAction(private val result: MethodChannel.Result, private val plugin: AppBridgePlugin) :
        () -> Unit {
        override fun invoke() {
            finishActivity()
        }

        fun finishActivity() {
            result.success(true)
            (plugin.context as Activity).setResult(0)
            (plugin.context as Activity).finish()
        }
    }

    /**
     * Inner class, so it uses the plugin's context for the connector.
     */
    inner class ReturnToBankingAppAction(private val result: MethodChannel.Result, private val request: DeviceSession) :
        () -> Unit {
        override fun invoke() {
            val handled = BankingAppConnector(context).handleRequest(request)
            // Clearing the session means the next "returnToBankingAppIfNeeded" answers false
            // unless a new session has arrived.
            BankingAppRemoteService.setSession(null);
            result.success(handled)
        }
    }

    /**
     * Every outcome is answered with success. Errors and a null value both become false, so the
     * Dart side never receives an error.
     */
    class TouchIdCallback(private val result : MethodChannel.Result) : Callback<Boolean> {
        override fun onSuccess(value: Boolean?) {
            result.success(value ?: false)
        }

        override fun onError(errorCode: ErrorCode, message: String?) {
            result.success(false)
        }

    }

    /**
     * URIs whose host is not "switch" are ignored. For example, with switch?device=iPad&userId=42
     * and no stored entry ending in "_iPad", the activity finishes and nothing else changes.
     * Otherwise pendingUserId becomes "42" and awaitingReturn becomes true.
     */
    fun handleSwitchUri(uri: Uri) {
        if (uri.host == "switch") {
            uri.getQueryParameter("device")?.let {
                // Close the activity if the device name is not stored
                if (!containsDeviceName(it) && context is Activity) {
                    context.finish();
                    return;
                }
            }

            // Store userId
            uri.getQueryParameter("userId")?.let {
                // A blank userId keeps any earlier pendingUserId.
                if (it.isNotBlank()) {
                    this.pendingUserId = it
                }
            }
            awaitingReturn = true
            Toast.makeText(context, "Sie wurden zur Freigabe Ihrer Transaktion in die SecureApp weitergeleitet.", Toast.LENGTH_LONG).show()
        }
    }

    fun containsDeviceName(name: String): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context) ?: return false
        val deviceNames = sharedPreferences.getStringSet(deviceNameSetPrefsKey, setOf())

        return if (deviceNames.isNullOrEmpty()) {
            false
        } else {
            // Stored entries are "userId_name", so the whole name must follow an underscore. For
            // example, "iPad" matches "42_iPad" but "Pad" does not.
            deviceNames.any { it.endsWith("_$name") }
        }
    }

    /**
     * Keeps one entry per user id. For example, {"42_iPad"} followed by storeDeviceName("42",
     * "Tablet") gives {"42_Tablet"}. Because of the underscore, the prefix "4_" does not match
     * "42_iPad".
     */
    fun storeDeviceName(userId: String, name: String) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context) ?: return
        // Work on a copy, the set returned by SharedPreferences must not be modified
        val deviceNames = sharedPreferences.getStringSet(deviceNameSetPrefsKey, LinkedHashSet())?.toMutableSet()

        // see if the uid is among the set of devices we already have a customized value for
        val existing = deviceNames?.find { it.startsWith(userId + '_') }
        if(existing != null) {
            deviceNames?.remove(existing)
        }

        deviceNames?.add(userId+'_'+name)
        val editor = sharedPreferences.edit()
        editor.putStringSet(deviceNameSetPrefsKey, deviceNames)
        editor.commit()
    }

    /**
     * Set by handleSwitchUri. Cleared by the return call and by clearAwaitingReturn.
     */
    private var awaitingReturn = false
    private var pendingUserId: String? = null

    /**
     * After this, "returnToBankingAppIfNeeded" skips finishing the activity and checks for a
     * pending session instead.
     */
    fun clearAwaitingReturn() {
        awaitingReturn = false
    }


    companion object {
        /**
         * Changing these values leaves already stored data unread.
         */
        private const val touchIdEnabledPrefsKey = "appBridgeHasFingerprintUserPrefsKey"
        private const val deviceNameSetPrefsKey = "appBridgeDeviceNameSetPrefsKey"
    }

}
