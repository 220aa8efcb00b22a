/*
 * Broadcast receiver that writes the current network state to the SDK log and changes nothing
 * else. onReceive first requires a non-null context and, through hasWifiPermission, that the app's
 * manifest requests CHANGE_WIFI_STATE. Only then does it ask ConnectivityManager for the active
 * network. It logs whether that network is absent, Wi-Fi, mobile, or present but not connected.
 * Exceptions from the connectivity query are caught and logged rather than thrown.
 */
package app.dispatch2;

import static app.dispatch2.NewStringBuilder.newBuilder;
import static app.dispatch2.SdkLogger.LOG;
import static app.dispatch2.SdkLogger.classTag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Logs the network connection state when a network change is received.
 * 
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	private static final String TAG = classTag(NetworkChangeReceiver.class);

	// -------------------------------------------------------------------------
	// Public Methods
	// -------------------------------------------------------------------------
	/**
	 * Checks if the app declares the CHANGE_WIFI_STATE permission
	 */
	public boolean hasWifiPermission(Context theContext) {
		try {
			LOG.begin(TAG).writeText("Check if CHANGE_WIFI_STATE permission is declared").end();

			// GET_PERMISSIONS fills requestedPermissions, which lists what the manifest requests,
			// not what has been granted.
			PackageInfo pkgInfo = theContext.getPackageManager().getPackageInfo(theContext.getPackageName(),
					PackageManager.GET_PERMISSIONS);

			// requestedPermissions is null when the app requests no permissions, so an empty list
			// is used instead.
			List<String> permissions = pkgInfo.requestedPermissions == null ? Collections.<String>emptyList() : Arrays.asList(pkgInfo.requestedPermissions);

			if (permissions.contains("android.permission.CHANGE_WIFI_STATE")) {
				LOG.begin(TAG).writeText("CHANGE_WIFI_STATE permission is declared").end();
				return true;
			}
		}
		catch (NameNotFoundException e) {
			// The lookup of the app's own package failed; this is logged and treated as the
			// permission not being declared.
			LOG.begin(TAG)
					.writeText(e.getMessage())
					.end();
		}

		return false;
	}

	/**
	 * Logs the state of the active network connection.
	 * 
	 * @param theContext
	 *            Context of current application
	 * @param theIntent
	 *            The received intent
	 */
	@Override
	public void onReceive(Context theContext, Intent theIntent) {
		LOG.begin(TAG).writeText("onReceive").end();

		if (theContext == null) {
			LOG.begin(TAG).writeText("Context is null").end();
			return;
		}

		// Without the declared permission, nothing is logged beyond the initial onReceive entry.
		if (!hasWifiPermission(theContext)) {
			return;
		}

		try {
			ConnectivityManager connMgr = (ConnectivityManager) theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				// A null active network means there is no connection, so the method stops after
				// logging.
				if (networkInfo == null) {
					LOG.begin(TAG).writeText("Connection is not available").end();
					return;
				}

				LOG.begin(TAG).writeText("Connection is available").end();

				int type = networkInfo.getType();

				// A connected network whose type is neither Wi-Fi nor mobile logs nothing further.
				if (networkInfo.isAvailable() && networkInfo.isConnected()) {
					if (type == ConnectivityManager.TYPE_WIFI) {
						LOG.begin(TAG).writeText("Using wifi connection").end();
					} else if (type == ConnectivityManager.TYPE_MOBILE) {
						LOG.begin(TAG).writeText("Mobile data connection").end();
					}
				} else {
					LOG.begin(TAG).writeText("Network connection change happened").end();
				}
			}
		} catch (Exception e) {
			// Any exception from the connectivity query ends up here and is only logged.
			LOG.begin(TAG).writeText(newBuilder("checkNetworkConnection").append(e.toString()).toString()).end();
		}
	}
}
