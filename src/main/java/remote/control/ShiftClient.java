/*
 * Sends one yes-or-no query to a service in another package over Android Messengers. bindAndSend
 * checks the target package is installed and binds; once connected, BindConnection sends a Message
 * whose what is the request code and whose obj holds the sender component, then unbinds at once.
 * ReplyHandler passes the reply's arg1 to the callback, and sendForBoolean turns that int into a
 * boolean.
 */
package remote.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ShiftClient {
	
	private final Context context;
	/**
	 * Put into every request so the service can see which component is asking.
	 */
	private final ComponentName senderComponent;
	/**
	 * Its package is checked for installation and its class is the service that gets bound.
	 */
	private final ComponentName targetComponent;

	public ShiftClient(Context context, ComponentName senderComponent, ComponentName targetComponent) {
		this.context = context;
		this.senderComponent = senderComponent;
		this.targetComponent = targetComponent;
	}
	
	private Bundle createSenderBundle() {
		Bundle bundle = new Bundle();
		// The key must match the one ShiftService reads in dispatch.
		bundle.putParcelable("SenderComponent", senderComponent);
		return bundle;
	}

	/**
	 * Created without a Looper, so it uses the current thread's; onServiceConnected runs on the
	 * main thread, so replies are handled there.
	 */
	private static class ReplyHandler extends Handler {
		
		private final remote.control.Callback<Integer> callback;
		private final int requestCode;

		private ReplyHandler(remote.control.Callback<Integer> callback, int requestCode) {
			this.callback = callback;
			this.requestCode = requestCode;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// A reply echoing the request code, e.g. what 100 with arg1 1, is a success; the
			// service's failure reply uses what -1 and is reported as MethodNotFound.
			if(msg.what == requestCode) {
				callback.onSuccess(msg.arg1);
			}else {
				callback.onError(ErrorCode.MethodNotFound, "No response for " + requestCode);
			}
		}
	}
	
	private static class BindConnection implements ServiceConnection {

		private final Context context;
		private final Callback<Integer> callback;
		private final int requestCode;
		private final Bundle request;

		private BindConnection(Context context, Callback<Integer> callback, int requestCode, Bundle request) {
			this.context = context;
			this.callback = callback;
			this.requestCode = requestCode;
			this.request = request;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Messenger serviceMessenger = new Messenger(service);
			Messenger replyMessenger = new Messenger(new ReplyHandler(callback, requestCode));
			Message msgRequest = Message.obtain(null, requestCode, 0, 0, request);
			try {
				// The service answers through replyTo, so it has to be set before sending.
				msgRequest.replyTo = replyMessenger;
				serviceMessenger.send(msgRequest);
			} catch (RemoteException e) {
				callback.onError(ErrorCode.Unknown, e.getMessage());
			} finally {
				// The binding is released right after the one-way send, whether or not it
				// succeeded; the reply comes back through replyMessenger, not through this
				// connection.
				context.unbindService(this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	private void bindAndSend(ComponentName target, RequestType requestType, Bundle requestData, Callback<Integer> callback) {
		// The installed check uses targetComponent's package; send, the only caller, passes that
		// same component as target.
		if(isApplicationInstalled()) {
			BindConnection serviceConnection = new BindConnection(context, callback, requestType.getCode(), requestData);
			Intent bindIntent = new Intent().setClassName(target.getPackageName(), target.getClassName());
			if(!context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
				// The connection is released before reporting ServiceNotFound, so no registration
				// is left behind.
				context.unbindService(serviceConnection);
				callback.onError(ErrorCode.ServiceNotFound, "No service for " + target.getClassName() + " found");
			}
		}else {
			callback.onError(ErrorCode.ApplicationNotFound, "No application for " + target.getPackageName() + " found");
		}
	}
	
	public boolean isApplicationInstalled() {
		boolean isInstalled = false;
		try {
			context.getPackageManager().getApplicationInfo(targetComponent.getPackageName(), 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}
	
	protected void send(RequestType requestType, Bundle requestData, Callback<Integer> callback) {
		bindAndSend(targetComponent, requestType, requestData, callback);
	}
	
	private void sendForBoolean(final RequestType requestType, Bundle requestData, final Callback<Boolean> callback) {
		send(requestType, requestData, new Callback<Integer>() {
			public void onSuccess(Integer data) {
				// Only 1 becomes true; the service sends 1 or 0, and any other int would read as
				// false.
				callback.onSuccess(data == 1);
			}
			public void onError(ErrorCode errorCode, String message) {
				callback.onError(errorCode, message);
			}
		});
	}
	
	public void checkFingerprintEnabled(final Callback<Boolean> callback) {
		Bundle requestData = createSenderBundle();
		sendForBoolean(RequestType.FingerprintEnabled, requestData, callback);
	}

	public void checkAppShift(String deviceName, final Callback<Boolean> callback) {
		Bundle requestData = createSenderBundle();
		requestData.putString("DeviceName", deviceName);
		sendForBoolean(RequestType.AppShift, requestData, callback);
	}
}
