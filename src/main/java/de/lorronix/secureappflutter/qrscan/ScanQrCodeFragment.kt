/*
 * Shows a camera preview and scans QR codes once camera permission is held, using the permission
 * handler and QR service held as statics on MainActivity. After the view is created it checks
 * permission and requests it if needed: a grant starts the scanner and a denial finishes the
 * activity. Only the first decoded code is validated. When validation completes, the activity
 * finishes and the code goes to onScanResult whatever the outcome.
 */
package de.lorronix.secureappflutter.qrscan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import androidx.fragment.app.Fragment
import barcode.startScanner
import com.google.zxing.BarcodeFormat
import de.lorronix.secureappflutter.MainActivity
import de.prirovik.ihb.mobile.secureapp.sparda.produktion.R
import kotlin.jvm.internal.Ref
import app.permission.CameraPermissionHandler
import app.permission.PermissionResult

/**
 * This fragment shows the camera preview used for scanning QR codes
 */
class ScanQrCodeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestCameraPermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.actionBar?.setTitle(R.string.scan_qr_code_title)
    }

    /**
     * Read from MainActivity on every access rather than stored, so it reflects whatever handler
     * is set there at the time.
     */
    private val permissionHelper: CameraPermissionHandler
        get() {
            return MainActivity.cameraPermission
        }

    private fun onCameraReady() {
        startScanner()
    }

    private fun closeOnDenied() {
        activity?.finish()
    }

    private fun startScanner() {
        // Created for each scanner start and shared with BarcodeScanHandler, so further decode
        // callbacks from the same session are ignored after the first.
        val handled = Ref.BooleanRef()

        // Must run after onViewCreated, because the preview is looked up from view and !! throws
        // if it is absent.
        startScanner(requireContext(), this, view?.findViewById<PreviewView>(R.id.viewFinder)!!, BarcodeFormat.QR_CODE,
                BarcodeScanHandler(handled, this))
    }


    override fun onDestroyView() {
        // Clears the permission callback so that a late result does not call into a fragment whose
        // view is gone.
        permissionHelper.setResultCallback(null)
        super.onDestroyView()
    }


    private class BarcodeScanHandler(private val handled: Ref.BooleanRef, private val fragment: ScanQrCodeFragment) : Function1<String, Unit> {
        override fun invoke(barcode: String) {
            // Only the first scanned code is handled
            if (!handled.element) {
                handled.element = true
                MainActivity.instance.qrService.validateQrCode(barcode, ScanCompletionHandler(fragment, barcode))
            }
        }
    }

    private class ScanCompletionHandler(private val fragment: ScanQrCodeFragment, private val qrCode: String) : Function2<Boolean, String, Unit> {
        override fun invoke(isValid: Boolean, message: String) {
            fragment.activity?.finish()
            MainActivity.instance.qrService.onScanResult(qrCode)
        }
    }

    fun requestCameraPermission() {
        if (permissionHelper.hasPermission()) {
            onCameraReady()
        } else {
            permissionHelper.setResultCallback { result ->
                when (result) {
                    PermissionResult.GRANTED -> onCameraReady()
                    PermissionResult.DENIED, PermissionResult.DENIED_PERMANENTLY -> closeOnDenied()
                    else -> {}
                }
            }
            permissionHelper.requestPermission()
        }
    }


}
