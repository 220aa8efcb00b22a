/*
 * Bound service that answers ShiftClient queries over one Messenger: MessageHandler decodes each
 * request, calls the matching ShiftQueryApi method the subclass implements, and replies 1 or 0
 * with the request code echoed, or sends a -1 failure reply.
 */
package remote.control;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class ShiftService extends Service implements ShiftQueryApi {
	
	/**
	 * Built at field initialization, so its handler uses the main thread's Looper; every bind gets
	 * this same binder.
	 */
	private final Messenger messenger = new Messenger(new MessageHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		
		private void replyInt(Message requestMessage, int value) {
			sendReply(requestMessage, requestMessage.what, value);
		}

		private void sendReply(Message requestMessage, int replyCode, int value) {
			// what carries the reply code and arg1 the value, matching how ShiftClient's
			// ReplyHandler reads it.
			Message replyMsg = Message.obtain(null, replyCode, value, 0);
			try {
				requestMessage.replyTo.send(replyMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		private void replyBoolean(Message requestMessage, boolean value) {
			replyInt(requestMessage, value ? 1 : 0);
		}

		private void onRequestError(Message msg) {
			replyFailure(msg);
		}
		
		private void dispatch(Message msg) {
			RequestType request = RequestType.fromCode(msg.what);
			// msg.obj must be a Bundle holding SenderComponent; a wrong type or null throws, and
			// handleMessage answers that with a failure reply.
			Bundle data = (Bundle) msg.obj;
			ComponentName senderComponent = data.getParcelable("SenderComponent");
			boolean result;
			switch (request) {
			case FingerprintEnabled: 
				result = isFingerprintEnabled(senderComponent);
				break;
			case AppShift: 
				String deviceName = data.getString("DeviceName");
				result = isAppShift(senderComponent, deviceName);
				break;
			case AppShiftPossible: 
				deviceName = data.getString("DeviceName");
				result = isAppShiftPossible(senderComponent, deviceName);
				break;
			// Unknown codes get what -1, which the client reports as MethodNotFound.
			default:
				replyFailure(msg);
				return;
			}
			replyBoolean(msg, result);
		}

		private void replyFailure(Message msg) {
			sendReply(msg, -1, -1);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Any exception from decoding or from the subclass's query methods becomes a failure
			// reply instead of escaping the handler.
			try {
				dispatch(msg);
			} catch (Exception e) {
				e.printStackTrace();
				onRequestError(msg);
			}
		}
	}
}
