/*
 * Hosts the Flutter UI and connects native Android services to Dart over named method channels,
 * one handler object per channel, all built inside configureFlutterEngine. Each channel forwards
 * incoming calls to a handler stored in a field, and several handlers get this activity or the
 * channel itself. Order matters: appBridge is created before the sdk plugin that takes it as an
 * argument, and the sdk plugin is created before the logging handler that uses it. Lifecycle
 * callbacks then use these fields: onPause exits the sdk, onNewIntent forwards deep-link URIs, and
 * permission results go to the permission handlers.
 */
package de.lorronix.secureappflutter

import android.content.Intent
import android.view.WindowManager
import androidx.annotation.NonNull
import io.flutter.plugin.common.MethodChannel
import app.bridge.AppBridgePlugin
import app.crash.CrashReportPlugin
import app.darkmode.DarkModeHandler
import app.device.DeviceConfig
import app.device.DeviceSdkPlugin
import app.device.SdkBootstrap
import app.fingerprint.FingerprintMethodHandler
import app.log.Logger
import app.logging.AstLoggingHandler
import app.migration.MigrationChannelHandler
import app.permission.CameraPermissionHandler
import app.permission.PhoneStatePermissionHandler
import app.review.StoreReviewHandler
import app.time.TimeServiceHandler
import app.util.ActivityInitializer
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import push.PushTokenRegistry
import qrservice.QrScanHandler

class MainActivity : FlutterActivity() {

    lateinit var sdk: DeviceSdkPlugin
    var active = true
    lateinit var phonePermission: PhoneStatePermissionHandler
    lateinit var fingerprintFlutter: FingerprintMethodHandler
    lateinit var migrationService: MigrationChannelHandler
    lateinit var appBridge: AppBridgePlugin
    lateinit var astLogging: AstLoggingHandler

    lateinit var darkModeService: DarkModeHandler

    lateinit var qrService: QrScanHandler
    lateinit var timeService: TimeServiceHandler
    lateinit var storeReviewService: StoreReviewHandler

    lateinit var appCenterService: CrashReportPlugin

    override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
        // an activity launched with CLEAR_TOP closes right away
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP > 0) {
            finish()
            // Returning here skips every channel registration below, so none of the lateinit
            // fields are set for this instance.
            return
        }

        // Set only after the CLEAR_TOP check, so an activity that is finishing does not replace
        // the instance held in the companion.
        instance = this
        SdkBootstrap.initialize(application)
        // Generated plugins are registered first, then the app's own channels are added on the
        // same binary messenger.
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val appcenterChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/appcenter"
        )

        // The handler receives its channel as well as the calls routed to it below.
        appCenterService = CrashReportPlugin(application, appcenterChannel)
        // The lambda reads the field each time a call arrives, so it uses whatever handler the
        // field holds at that moment.
        appcenterChannel.setMethodCallHandler { call, result ->
            appCenterService.handleMethodCall(call, result)
        }

        val darkModeChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/darkmode"
        )
        darkModeService = DarkModeHandler(this, darkModeChannel)
        darkModeChannel.setMethodCallHandler { call, result ->
            darkModeService.handleMethodCall(call, result)
        }

        val appbridgeChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "de.lorronix.secureapp/appbridge")
        // Built before the launch URI is handled and before the sdk plugin, which takes appBridge
        // in its constructor.
        appBridge = AppBridgePlugin(this, appbridgeChannel)
        appbridgeChannel.setMethodCallHandler { call, result ->
            appBridge.handleMethodCall(call, result)
        }

        // URI the activity was started with
        intent.data?.let {
            // A URI arriving later through onNewIntent goes to the same method.
            appBridge.handleSwitchUri(it)
        }

        if (DeviceConfig.SECURE_HISTORY) {
            // Passing FLAG_SECURE as both value and mask sets only that bit and leaves the other
            // window flags unchanged. This keeps the screen out of screenshots and the recent-apps
            // preview.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        val migrationChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/migration"
        )
        migrationService = MigrationChannelHandler(this, migrationChannel)
        migrationChannel.setMethodCallHandler { call, result ->
            migrationService.onMethodCall(call, result)
        }

        val sdkChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "de.lorronix.secureapp/kobilsdk")

        // Uses the application context rather than the activity, and must exist before astLogging
        // is built further down.
        sdk = DeviceSdkPlugin(applicationContext, appBridge, sdkChannel)
        sdkChannel.setMethodCallHandler { call, result -> sdk.handleMethodCall(call, result) }

        // Has no channel of its own; it lives in the companion and only sees results through
        // onRequestPermissionsResult.
        cameraPermission = CameraPermissionHandler(this)

        val androidPhonePermissionChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/androidPhonePermission"
        )
        phonePermission = PhoneStatePermissionHandler(androidPhonePermissionChannel, this)
        androidPhonePermissionChannel.setMethodCallHandler { call, result ->
            phonePermission.onMethodCall(call, result)
        }

        val pushNotificationChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/push_notification"
        )

        // Stored in the companion, so code outside this activity can reach it.
        pushRegistration = PushTokenRegistry(this, pushNotificationChannel)
        pushNotificationChannel.setMethodCallHandler { call, result ->
            pushRegistration.onMethodCall(call, result)
        }

        val biometricChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "de.lorronix.secureapp/biometric")
        fingerprintFlutter = FingerprintMethodHandler(this, biometricChannel)
        biometricChannel.setMethodCallHandler { call, result ->
            fingerprintFlutter.onMethodCall(call, result)
        }
        val astChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/ast_logging"
        )
        // Depends on sdk, so this line cannot move above the sdk setup.
        astLogging = AstLoggingHandler(this, sdk, astChannel)
        astChannel.setMethodCallHandler { call, result ->
            astLogging.handleMethodCall(call, result)
        }

        ActivityInitializer.initialize(this)

        val timeServiceChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/time_service",
        )

        timeService = TimeServiceHandler(this, timeServiceChannel)
        timeServiceChannel.setMethodCallHandler { call, result ->
            timeService.handleMethodCall(call, result)
        }

        val qrServicechannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/qr_scan"
        )

        qrService = QrScanHandler(this, qrServicechannel)
        // Every call on this channel goes to startScan, whatever its method name.
        qrServicechannel.setMethodCallHandler { call, result ->
            qrService.startScan(call, result)
        }

        val storeReviewChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "de.lorronix.secureapp/store_review"
        )

        storeReviewService = StoreReviewHandler(this, storeReviewChannel)
        storeReviewChannel.setMethodCallHandler { call, result ->
            storeReviewService.handleMethodCall(call, result)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // super.onNewIntent does not replace getIntent(), so the URI is taken from the parameter,
        // not from the intent field.
        super.onNewIntent(intent)
        intent.data?.let {
            appBridge.handleSwitchUri(it)
        }
    }

    override fun onPause() {
        // The sdk is exited on every pause while active holds, and onResume sets active back to
        // true.
        if (active) {
            sdk.exitSdk()
            Logger.log("flutter", "sdk exit from android")
        }

        // The sdk is exited before the framework's own pause handling runs.
        super.onPause()
    }

    companion object {

        /**
         * Companion fields are shared by all instances of the activity; each new
         * configureFlutterEngine run overwrites them.
         */
        lateinit var instance: MainActivity
        lateinit var pushRegistration: PushTokenRegistry
        lateinit var cameraPermission: CameraPermissionHandler
    }


        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Each handler returns true when it owns the request code. Camera is checked first,
            // then phone state. If neither claims the result, the default handling takes it.
            if(cameraPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return
            }
            if(phonePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        override fun onResume() {
            super.onResume()
            active = true
        }

    }
