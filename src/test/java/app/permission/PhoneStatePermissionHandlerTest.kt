package app.permission

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import de.lorronix.secureappflutter.Dart
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneStatePermissionHandlerTest {
    private val name = "de.lorronix.secureapp/androidPhonePermission"
    private val phone = Manifest.permission.READ_PHONE_STATE
    private val dart = Dart()
    private val activity = dart.activity
    private val messenger = dart.messenger

    // the user answers; MainActivity routes the result (the camera handler first, then this one)
    private fun answer(grant: Int): Any? {
        val reply = messenger.send(name, MethodCall("requestPermission", null))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(phone, asked.requestedPermissions[0])
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(grant))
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
