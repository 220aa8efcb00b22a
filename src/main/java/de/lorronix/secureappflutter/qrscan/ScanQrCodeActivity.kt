package de.lorronix.secureappflutter.qrscan

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import de.lorronix.secureappflutter.MainActivity

/** The scanner screen: hosts ScanQrCodeFragment; backing out tells Dart the scan was dismissed. */
class ScanQrCodeActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ScanQrCodeFragment()).commit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        MainActivity.instance.qrService.notifyDismissed()
        super.onBackPressed()
    }
}
