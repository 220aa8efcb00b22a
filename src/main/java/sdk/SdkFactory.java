package sdk;

import android.content.Context;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;

import app.dispatch2.LoggingListener;
import app.dispatch2.NativeLoader;
import browser.listeners.AstSdkListener;
import browser.listeners.SdkClient;

/** Creates the SDK for the app: loads its native libraries, then builds it around the app's listener. */
public final class SdkFactory {

	public static SdkClient create(Context context, AstSdkListener reporter) {
		NativeLoader.loadLibraries(context);
		return new AstSdk(context, new LoggingListener(reporter));
	}
}
