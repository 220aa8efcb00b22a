package app.permission

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneStatePermissionHandlerTest {
    private val name = "de.lorronix.secureapp/androidPhonePermission"
    private val phone = Manifest.permission.READ_PHONE_STATE
    private val activity = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
    private val camera = CameraPermissionHandler(activity)
    private val handler = PhoneStatePermissionHandler(MethodChannel(messenger, name), activity)

    init {
        MethodChannel(messenger, name).setMethodCallHandler { call, result -> handler.onMethodCall(call, result) }
    }

    // as MainActivity routes a permission result: the camera handler first, then this one
    private fun answer(grant: Int): Any? {
        val reply = messenger.send(name, MethodCall("requestPermission", null))
        assertEquals(phone, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertFalse(camera.onRequestPermissionsResult(101, arrayOf(phone), intArrayOf(grant)))
        handler.onRequestPermissionsResult(101, arrayOf(phone), intArrayOf(grant))
        return reply.value
    }

    @Test
    fun isPermissionGrantedAndRequestPermissionAnswerFromThePermissionResult() {
        assertEquals(false, messenger.send(name, MethodCall("isPermissionGranted", null)).value)
        shadowOf(activity.application).grantPermissions(phone)
        assertEquals(true, messenger.send(name, MethodCall("isPermissionGranted", null)).value)

        assertEquals(0, answer(PERMISSION_GRANTED))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(phone, true)
        assertEquals(1, answer(PERMISSION_DENIED))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(phone, false)
        assertEquals(2, answer(PERMISSION_DENIED))
    }
}
