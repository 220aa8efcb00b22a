/*
 * Handles Flutter calls for READ_PHONE_STATE: reporting whether it is granted, opening the app's
 * system settings page and requesting it. A request stores the channel result and answers it only
 * after the activity forwards the permission result here, replying 0 for granted, 1 for denied and
 * 2 for permanently denied.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PhoneStatePermissionHandler(
  private val channel: MethodChannel,
  private val activity: Activity
) {
  companion object {
    private val RESULT_GRANTED = 0
    private val RESULT_DENIED = 1
    private val RESULT_DENIED_PERMANENTLY = 2

    val permission = Manifest.permission.READ_PHONE_STATE
    private val requestCode = 101
  }

  /**
   * Holds at most one waiting request; a new requestPermission overwrites it.
   */
  private var pendingResult: MethodChannel.Result? = null

  fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "requestPermission" -> {
        pendingResult = result
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
      }

      "isPermissionGranted" -> {
        val isGranted =
          ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        result.success(isGranted)
      }

      "showPermissionSettings" -> {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
          data = Uri.parse("package:${activity.packageName}")
        }

        ContextCompat.startActivity(activity, intent, null)
        // Replies as soon as the settings screen is started, not when the user returns from it.
        result.success(0)
      }

      else -> result.notImplemented()
    }
  }

  fun onRequestPermissionsResult(
    code: Int,
    permissions: Array<out String>?,
    grantResults: IntArray?
  ): Boolean {
    // A null or empty grantResults returns false and leaves pendingResult waiting for a later
    // answer.
    if (code == requestCode && grantResults != null && grantResults.isNotEmpty()) {
      val res = pendingResult
      when {
        grantResults[0] == PackageManager.PERMISSION_GRANTED -> res?.success(RESULT_GRANTED)

        // Check if we should show a rationale (permission was denied once)
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> res?.success(RESULT_DENIED)

        // If shouldShowRequestPermissionRationale returns false after denial,
        // it means "Don't ask again" was selected
        else -> res?.success(RESULT_DENIED_PERMANENTLY)
      }
      // Cleared so that a repeated result with code 101 finds res null and answers nothing twice.
      pendingResult = null
      return true
    }
    return false
  }
}
