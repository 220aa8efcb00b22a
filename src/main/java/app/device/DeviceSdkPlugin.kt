/*
 * Connects a Flutter MethodChannel to an SDK client that always works with one fixed product type.
 * Channel calls become SDK requests, and SDK listener callbacks become channel replies and events.
 * handleMethodCall stores the channel's Result in a field for that operation, then starts the
 * matching SDK request. The matching listener callback later answers that stored Result once,
 * clears the field and usually also sends an event through invokeMethod. All replies and events
 * are posted to the main looper, while init and exit run on an AsyncTask background thread; every
 * request is skipped by the null-safe call until initSdk has created the client.
 */
package app.device

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import app.bridge.AppBridgePlugin
import app.model.AsnType
import app.model.ConfigKey
import app.model.ConfirmationType
import app.model.ConnectionEvent
import app.model.DataSource
import app.model.DeviceInfoKey
import app.model.DeviceType
import app.model.DialogResult
import app.model.ErrorType
import app.model.OwnerType
import app.model.PinType
import app.model.ProductType
import app.model.PropertyFlags
import app.model.SmartCardStatus
import app.model.StatusCode
import app.model.Severity
import browser.listeners.AstSdkListener
import browser.listeners.SdkClient
import browser.listeners.SdkLogListener
import sdk.SdkFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.regex.Pattern

/**
 * Acts as the SDK's listener, so its overrides are called by the SDK client that initSdk creates
 * with this instance. The class is also the target that handleMethodCall routes channel calls to.
 */
class DeviceSdkPlugin(private val context: Context, private val appBridge: AppBridgePlugin, private val channel: MethodChannel
) : AstSdkListener {
    companion object {
        /**
         * Passed as the product type to every device-scoped SDK request in this class, so every
         * operation targets the same kind of device.
         */
        private val DEVICE_TYPE = ProductType.VIRTUALDEVICE
    }

    /**
     * Created once by initSdk and reused afterwards. While it is null, each request method below
     * does nothing, and the stored Result for that call gets no answer from here.
     */
    private var sdk: SdkClient? = null
    /**
     * Each of these fields holds the Result of at most one waiting channel call. A second call of
     * the same kind before the SDK answers replaces the stored Result, so only the newer caller
     * gets the reply.
     */
    private var activationResult: MethodChannel.Result? = null
    private var reActivationResult: MethodChannel.Result? = null
    private var loginResult: MethodChannel.Result? = null
    private var setPropertyResult: MethodChannel.Result? = null
    private var setStringPropertyResult: MethodChannel.Result? = null
    private var getPropertyResult: MethodChannel.Result? = null
    private var getStringPropertyResult: MethodChannel.Result? = null
    private var getStringPropertyFlagResult: MethodChannel.Result? = null
    private var pinChangeRequestResult: MethodChannel.Result? = null
    private var pinChangeResult: MethodChannel.Result? = null
    private var initResult: MethodChannel.Result? = null
    private var exitResult: MethodChannel.Result? = null
    private var deactivateResult: MethodChannel.Result? = null

    /**
     * Also called from outside the channel with an optional callback. The callback runs on the
     * main thread only after the SDK exit call has returned.
     */
    fun exitSdk(callback: (() -> Unit)? = null) {
        appBridge.clearAwaitingReturn()

        // The log callback is removed and exit is called off the main thread. The reply of 0 and
        // the callback are then posted back to the main looper, in that order.
        AsyncTask.execute {
            setCallback(null)

            sdk?.exit(0)

            runOnMainThread {
                exitResult?.success(0)
                exitResult = null

                if(callback != null) callback()
            }
        }
    }

    override fun onPinUnblockBegin() {
    }

    fun requestGetProperty() {
        sdk?.doGetPropertyRequest(DEVICE_TYPE)
    }

    override fun onInfoHardwareTransactionBegin() {
    }

    fun login(userId: String, password: String) {
        sdk?.doLogin(DEVICE_TYPE, password.toCharArray(), userId)
    }

    /**
     * Answers the doGetPropertyRequest caller with the status ordinal and sends the same value as
     * an event.
     */
    override fun onGetPropertyBegin(astDeviceType: ProductType, astStatus: StatusCode) {
        runOnMainThread {
            getPropertyResult?.success(astStatus.ordinal)
            getPropertyResult = null
            channel.invokeMethod("onGetPropertyBegin", astStatus.ordinal)
        }
    }

    fun changePin(old: String, new: String) {
        sdk?.doPinChange(DEVICE_TYPE, DialogResult.OK, old.toCharArray(), new.toCharArray())
    }

    override fun onPinRequiredEnd(
        astDeviceType: ProductType,
        astStatus: StatusCode,
        progressPercent: Int
    ) {
    }

    fun requestPinChange() {
        sdk?.doPinChangeRequest(DEVICE_TYPE)
    }

    override fun onConnectHwDeviceEnd(astStatus: StatusCode) {
        unsupported(astStatus);
    }

    /**
     * Passes its three arguments on in this order: password chars, user id string, code chars.
     * This is the order that handleMethodCall's doReActivation branch reads them from its list.
     */
    fun reActivate(passwort: String, benutzerkennung: String, aktivierungscode: String) {
        sdk?.doReactivation(passwort.toCharArray(), benutzerkennung, aktivierungscode.toCharArray())
    }

    override fun onLoginEnd(astDeviceType: ProductType, astStatus: StatusCode, extra: String?, pin: String?, code: Int, subCode: Int) {
        runOnMainThread {
            loginResult?.success(astStatus.ordinal)
            loginResult = null
            // The event list order differs from the parameter order: status ordinal, pin, extra,
            // code, subCode. Dart code that reads it by index depends on this order.
            channel.invokeMethod("onLoginEnd", listOf(astStatus.ordinal, pin, extra, code, subCode))
        }
    }

    fun requestSetProperty() {
        sdk?.doSetPropertyRequest(DEVICE_TYPE)
    }

    /**
     * Both doGetStringProperty and doGetStringPropertyFlag start the same doGetProperty request,
     * so one end callback has to choose which waiting caller gets the answer. The string caller
     * wins when both are waiting. If neither is waiting, the else branch drops the callback and
     * sends no event.
     */
    override fun onGetPropertyEnd(astDeviceType: ProductType, astStatus: StatusCode, data: ByteArray?, asnType: AsnType?, valueLength: Int, flags: Int) {
        when {
            getStringPropertyResult != null -> {
                // A null payload is sent as an empty string rather than null. Non-null bytes are
                // decoded as UTF-8.
                val utfResult = if (data == null) "" else String(data, charset = Charsets.UTF_8)
                val result = listOf(astStatus.ordinal, utfResult)
                // Taken here, not on the main thread, so the next end goes to the flag request.
                val reply = getStringPropertyResult
                getStringPropertyResult = null

                runOnMainThread {
                    reply?.success(result)
                    channel.invokeMethod("onGetPropertyEnd", result)
                }
            }
            // The flag request gets the status ordinal and the flags value, not the data. For
            // example, status ordinal 0 with flags 4 is sent as [0, 4].
            getStringPropertyFlagResult != null -> {
                val intResult = listOf(astStatus.ordinal, flags)
                val reply = getStringPropertyFlagResult
                getStringPropertyFlagResult = null

                runOnMainThread {
                    reply?.success(intResult)
                    channel.invokeMethod("onGetPropertyEnd", intResult)
                }
            }
            else -> {}
        }
    }

    /**
     * A propFlags value of -1 means the default flags. The channel branch also uses the default
     * when only two arguments are given.
     */
    fun setStringProperty(key: String, value: String, propFlags: Int) {
        var usedFlags = propFlags
        if (usedFlags == -1) usedFlags = PropertyFlags.uniqueToUser

        // The value is sent as UTF-8 bytes tagged UTF8STRING and owned by the device. The
        // remaining numeric argument is passed as it stands.
        sdk?.doSetProperty(DEVICE_TYPE, key, value.toByteArray(Charsets.UTF_8), AsnType.UTF8STRING, OwnerType.OWNER_DEVICE, 20, usedFlags)
    }

    override fun onRegisterOfflineFunctionsEnd(astStatus: StatusCode) {
    }

    fun doTransaction(confirmation: DialogResult, displayData: String) {
        sdk?.doTransaction(DEVICE_TYPE, confirmation, displayData)
    }

    override fun onUrlBlocked(message: String?, errorResult: ErrorType?) {
    }

    override fun onDetectHwDevicesEnd(astStatus: StatusCode, deviceList: List<String>?) {
        return
    }

    /**
     * Answers the doSetPropertyRequest caller. The later doSetStringProperty caller is answered in
     * onSetPropertyEnd instead.
     */
    override fun onSetPropertyBegin(astDeviceType: ProductType, astStatus: StatusCode) {
        runOnMainThread {
            setPropertyResult?.success(astStatus.ordinal)
            setPropertyResult = null
            channel.invokeMethod("onSetPropertyBegin", astStatus.ordinal)
        }
    }

    override fun onInfoHardwareTransactionEnd() {
    }

    /**
     * Packs "major.minor.patch" into six bytes: one byte each for major and minor, then the patch
     * number as a big-endian 32-bit value. For "3.2.6" this gives [3, 2, 0, 0, 0, 6].
     */
    fun getSdkVersionBytes(): ByteArray {
        val values = "3.2.6".split('.')
        return byteArrayOf(values[0].toByte(), values[1].toByte(), (values[2].toInt() shr 24).toByte(), (values[2].toInt() shr 16).toByte(), (values[2].toInt() shr 8).toByte(), values[2].toInt().toByte())
    }

    override fun onPinRequiredBegin(astDeviceType: ProductType, pinType: PinType?) {
    }

    /**
     * Group 1 takes everything after the fixed prefix. The lazy quantifier with matches() leaves a
     * trailing ".debug" or ".demo" outside the group, so "…mobile.x.debug" yields "x".
     */
    fun getAppVariant(): String {
        val pattern = Pattern.compile("de\\.example\\.app\\.mobile\\.(.+?)(\\.debug|\\.demo)?")
        val matcher = pattern.matcher("de.example.app.mobile.secureapp.examplebank.produktion")

        // Throws AssertionError, not an exception the channel code catches, if the pattern does
        // not match the whole string.
        if(! matcher.matches()) throw AssertionError("Fehler in der App: RegEx passt nicht zum PackageName: de.example.app.mobile.secureapp.examplebank.produktion")
        return matcher.group(1)
    }

    /**
     * Takes the argument shape for each method name from the casts below. A wrong type or a list
     * that is too short throws out of this method before any Result is stored.
     */
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                this.initResult = result
                initSdk()
            }
            "exit" -> {
                this.exitResult = result
                exitSdk()
            }
            "doDeactivateUser" -> {
                val userId = call.arguments as String
                this.deactivateResult = result
                deactivateUser(userId)
            }
            "doActivation" -> {
                // The list order is password, user id, code, the same as for doReActivation.
                // doLogin below uses a different order: user id, then password.
                val credentials = call.arguments as List<String>
                val password = credentials[0]
                val userId = credentials[1]
                val activationCode = credentials[2]

                this.activationResult = result
                activate(password, userId, activationCode)
            }
            "doReActivation" -> {
                val credentials = call.arguments as List<String>
                val password = credentials[0]
                val userId = credentials[1]
                val activationCode = credentials[2]

                this.reActivationResult = result
                reActivate(password, userId, activationCode)
            }
            "doLogin" -> {
                val credentials = call.arguments as List<String>
                val userId = credentials[0]
                val password = credentials[1]

                this.loginResult = result
                login(userId, password)
            }
            "doGetPropertyRequest" -> {
                this.getPropertyResult = result
                requestGetProperty()
            }
            "doGetStringPropertyFlag" -> {
                val propName = call.arguments as String

                this.getStringPropertyFlagResult = result
                getStringProperty(propName, OwnerType.OWNER_DEVICE)
            }
            "doGetStringProperty" -> {
                val propName = call.arguments as String

                this.getStringPropertyResult = result
                getStringProperty(propName, OwnerType.OWNER_DEVICE)
            }
            "doSetPropertyRequest" -> {
                this.setPropertyResult = result
                requestSetProperty()
            }
            "doSetStringProperty" -> {
                val opts = call.arguments as List<Any>
                val propName = opts[0] as String
                val propValue = opts[1] as String
                var propFlags = PropertyFlags.uniqueToUser
                // The third element is optional. It must be an Int when present, and -1 there also
                // selects the default flags.
                if (opts.size > 2) propFlags = opts[2] as Int

                this.setStringPropertyResult = result
                setStringProperty(propName, propValue, propFlags)
            }
            "doTransaction" -> {
                val arguments = call.arguments as List<Any>
                val confirmationState = arguments[0] as Int
                val displayData = arguments[1] as String

                // The integer from Dart is turned into a DialogResult through fromCode. This
                // branch stores no Result, so the outcome reaches Dart only through the
                // onTransactionBegin and onTransactionEnd events.
                doTransaction(DialogResult.fromCode(confirmationState), displayData)
            }
            "doPinChangeRequest" -> {
                this.pinChangeRequestResult = result
                requestPinChange()
            }
            "doPinChange" -> {
                val credentials = call.arguments as List<String>
                val oldPin = credentials[0]
                val newPin = credentials[1]

                this.pinChangeResult = result
                changePin(oldPin, newPin)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Answers the caller with [status ordinal, user id list]. The list may be null, and the same
     * list is sent as an event.
     */
    override fun onDeactivateEnd(astStatus: StatusCode, userIds: List<String>?) {
        val result = listOf(astStatus.ordinal, userIds)
        runOnMainThread {
            deactivateResult?.success(result)
            deactivateResult = null
            channel.invokeMethod("onDeactivateEnd", result)
        }
    }

    fun initSdk() {
        // Created only on the first call. A later init reuses the same client and calls init on it
        // again.
        if(this.sdk == null) this.sdk = SdkFactory.create(context, this)

        // The reply of 0 is posted after SDK init returns, whatever status the SDK reaches.
        // Outcomes reach Dart only through the listener events.
        AsyncTask.execute {
            this.sdk?.init("de", getSdkVersionBytes(), getAppVariant())

            runOnMainThread {
                this.initResult?.success(0)
                this.initResult = null
            }
        }
    }

    override fun onCertificateDataAvailable(astDeviceType: ProductType, data: ByteArray?) {
    }

    override fun onTransportPinBegin(status: SmartCardStatus?) {
    }

    fun unsupported(astStatus: StatusCode): Nothing {
        throw UnsupportedOperationException()
    }

    override fun onTransactionEnd(astDeviceType: ProductType, astStatus: StatusCode) {
        runOnMainThread {
            channel.invokeMethod("onTransactionEnd", astStatus.ordinal)
        }
    }

    fun setCallback(callback: SdkLogListener?) {
        sdk?.registerAppLogging(callback)
    }

    override fun onBusyBegin() {
    }

    /**
     * Each call makes a new Handler on the main looper. Posts on one looper run in the order they
     * were made, so replies and events keep the order of the callbacks that queued them.
     */
    fun runOnMainThread(function: () -> Unit) {
        Handler(context.mainLooper).post { function() }
    }

    /**
     * Sends the connection event as an ordinal, or null if there is none. onServerConnection sends
     * the enum's string form instead.
     */
    override fun onDeviceConnection(astDeviceType: ProductType, connectionEvent: ConnectionEvent?) {
        runOnMainThread {
            channel.invokeMethod("onDeviceConnection", connectionEvent?.ordinal)
        }
    }

    override fun onDisplayMessage(astDeviceType: ProductType, message: String?, severity: Severity?) {
    }

    /**
     * The caller is always answered with 0. The real status goes only through the onActivationEnd
     * event, and onReActivationEnd follows the same pattern.
     */
    override fun onActivationEnd(astDeviceType: ProductType, astStatus: StatusCode) {
        runOnMainThread {
            activationResult?.success(0)
            activationResult = null
            channel.invokeMethod("onActivationEnd", astStatus.ordinal)
        }
    }

    /**
     * Answers the doSetStringProperty caller with [status ordinal, resultCode, flags], and sends
     * the same list as an event.
     */
    override fun onSetPropertyEnd(astDeviceType: ProductType, astStatus: StatusCode, resultCode: Int, flags: Int) {
        val result = listOf(astStatus.ordinal, resultCode, flags)

        runOnMainThread {
            setStringPropertyResult?.success(result)
            setStringPropertyResult = null
            channel.invokeMethod("onSetPropertyEnd", result)
        }
    }

    override fun onTransactionBegin(astDeviceType: ProductType, displayData: String, status: ConfirmationType?) {
        runOnMainThread {
            // A null confirmation type is sent as 0, so it cannot be told apart from the enum's
            // first constant.
            channel.invokeMethod("onTransactionBegin", listOf(displayData, status?.ordinal ?: 0))
        }
    }

    override fun onPropertySynchronization(key: String?, owner: OwnerType?, source: DataSource?, astStatus: StatusCode) {
    }

    override fun onPinUnblockEnd(astStatus: StatusCode, retryCounter: Int) {
    }

    override fun onTransactionBlockEnd(astDeviceType: ProductType) {
        runOnMainThread {
            channel.invokeMethod("onTransactionBlockEnd", null)
        }
    }

    override fun onBusyEnd() {
    }

    override fun onSetUserIdEnd(astStatus: StatusCode) {
    }

    override fun finish(timeout: Int) {
    }

    override fun onAlert(astDeviceType: ProductType, alertCode: Int, alertValue: Int) {
        runOnMainThread {
            channel.invokeMethod("onAlert", listOf(alertCode, alertValue))
        }
    }

    /**
     * Only the SDK_VERSION key is handled. Its value is expected as a ByteArray and is decoded as
     * UTF-8 before it goes to the channel; other keys produce nothing.
     */
    override fun onInformationAvailable(deviceType: DeviceType?, deviceInfo: DeviceInfoKey?, sdkVersion: Any?) {
        if(deviceInfo == DeviceInfoKey.SDK_VERSION) {
            val value = String(sdkVersion as ByteArray, charset = Charsets.UTF_8)

            runOnMainThread {
                channel.invokeMethod("onSdkVersion", value)
            }
        }
    }

    /**
     * Unlike onDeviceConnection, this sends the enum's toString() rather than its ordinal. A null
     * event is sent as null.
     */
    override fun onServerConnection(astDeviceType: ProductType, connectionEvent: ConnectionEvent?) {
        runOnMainThread {
            channel.invokeMethod("onServerConnection", connectionEvent?.toString())
        }
    }

    override fun onReActivationEnd(astStatus: StatusCode) {
        runOnMainThread {
            reActivationResult?.success(0)
            reActivationResult = null
            channel.invokeMethod("onReActivationEnd", astStatus.ordinal)
        }
    }

    override fun onDisconnectHwDeviceEnd(astStatus: StatusCode) {
    }

    override fun onInfoHardwareDisplayMessageBegin() {
    }

    override fun onInfoHardwareDisplayMessageEnd() {
    }

    override fun onLoginBegin(astDeviceType: ProductType, userIdList: List<String>) {
        runOnMainThread {
            channel.invokeMethod("onLoginBegin", userIdList)
        }
    }

    override fun onTransportPinEnd(astStatus: StatusCode) {
    }

    override fun reportError(astDeviceType: ProductType?, reportCode: Int) {
        runOnMainThread {
            channel.invokeMethod("onReport", reportCode)
        }
    }

    /**
     * Answers the SDK's config queries with fixed values. Any key not listed, including null, gets
     * null.
     */
    override fun getConfigValue(configKey: ConfigKey?): Any? {
        return when (configKey) {
            ConfigKey.USE_DEVICE_NAME_SOFTWARE -> true
            ConfigKey.USE_DEVICE_NAME_HARDWARE -> false
            ConfigKey.CONNECTION_RETRY_COUNTER -> 10
            ConfigKey.CONNECTION_RETRY_INTERVAL -> 6
            ConfigKey.SERVER_BUSY_TIMEOUT -> 30
            ConfigKey.CONFIG_BUNDLE -> ""
            ConfigKey.CERTIFICATE_POLICY -> "software"
            ConfigKey.ALLOWED_HOST_DEVICES -> ".*"
            ConfigKey.ALLOW_OFFLINE_PIN_VERIFICATION -> false
            else -> null
        }
    }

    override fun onActivationBegin(astDeviceType: ProductType) {
        runOnMainThread {
            channel.invokeMethod("onActivationBegin", null)
        }
    }

    /**
     * Answers the doPinChangeRequest caller. The doPinChange caller is answered separately in
     * onPinChangeEnd with [status ordinal, change].
     */
    override fun onPinChangeBegin(astDeviceType: ProductType, astStatus: StatusCode) {
        runOnMainThread {
            pinChangeRequestResult?.success(astStatus.ordinal)
            pinChangeRequestResult = null
            channel.invokeMethod("onPinChangeBegin", astStatus.ordinal)
        }
    }

    override fun onRegisterMessagingEnd(astStatus: StatusCode) {
    }

    fun activate(passwort: String, benutzerkennung: String, aktivierungscode: String) {
        sdk?.doActivation(DEVICE_TYPE, passwort.toCharArray(), benutzerkennung, aktivierungscode.toCharArray())
    }

    override fun onPinChangeEnd(astDeviceType: ProductType, astStatus: StatusCode, change: Int) {
        val result = listOf(astStatus.ordinal, change)

        runOnMainThread {
            pinChangeResult?.success(result)
            pinChangeResult = null
            channel.invokeMethod("onPinChangeEnd", result)
        }
    }

    fun deactivateUser(userId: String) {
        sdk?.doDeactivate(userId)
    }

    override fun onTransactionBlockBegin(astDeviceType: ProductType, numberTransactions: Int) {
        runOnMainThread {
            channel.invokeMethod("onTransactionBlockBegin", numberTransactions)
        }
    }

    /**
     * Shared by both the string request and the flag request. Which waiting caller gets the answer
     * is decided only when onGetPropertyEnd arrives.
     */
    fun getStringProperty(key: String, owner: OwnerType) {
        sdk?.doGetProperty(DEVICE_TYPE, key, owner)
    }
}
