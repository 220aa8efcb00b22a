/*
 * Checks and requests the CAMERA permission for an activity and turns the system's answer into a
 * PermissionResult. requestPermission opens the system dialog; the activity must forward its
 * permission result to onRequestPermissionsResult, which passes the outcome to the callback set
 * through setResultCallback.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class CameraPermissionHandler(
  private val activity: Activity
) {

  companion object {
    /**
     * PhoneStatePermissionHandler uses the same code 101, so this handler also requires the first
     * permission to be CAMERA before it treats an answer as its own.
     */
    private val requestCode = 101
    private val cameraPermission = Manifest.permission.CAMERA
  }

  private var resultCallback: ((PermissionResult) -> Unit)? = null

  fun hasPermission(): Boolean {
    val permissionStatus = ContextCompat.checkSelfPermission(activity, cameraPermission)
    return permissionStatus == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Returns false when the answer belongs to someone else, so the caller can offer it to other
   * handlers.
   */
  fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
    if (permissions.isNotEmpty()
      && permissions[0] == cameraPermission
      && code == requestCode
      && grantResults.isNotEmpty()
    ) {
      val isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
      val result = when {
        isGranted -> PermissionResult.GRANTED

        // Check if we should show a rationale (permission was denied once)
        ActivityCompat.shouldShowRequestPermissionRationale(activity, cameraPermission) -> PermissionResult.DENIED

        // If shouldShowRequestPermissionRationale returns false after denial,
        // it means "Don't ask again" was selected
        else -> PermissionResult.DENIED_PERMANENTLY
      }
      // If no callback has been set, the outcome is dropped, but the answer is still reported as
      // handled.
      resultCallback?.invoke(result)
      return true
    }
    return false
  }

  fun requestPermission() {
    ActivityCompat.requestPermissions(activity, arrayOf(cameraPermission), requestCode)
  }

  fun setResultCallback(callback: ((PermissionResult) -> Unit)?) {
    this.resultCallback = callback
  }
}
