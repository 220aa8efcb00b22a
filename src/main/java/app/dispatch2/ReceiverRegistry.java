package app.dispatch2;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers the SDK's broadcast receivers on the application context and remembers them until they are released. They
 * take broadcasts from the system and the app only.
 */
public enum ReceiverRegistry {
	INSTANCE;

	private final Set<BroadcastReceiver> receivers = new HashSet<>();

	public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
		ContextCompat.registerReceiver(AppContextHolder.INSTANCE.getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		receivers.add(receiver);
	}

	public synchronized void unregister(BroadcastReceiver receiver) {
		if (receivers.remove(receiver)) {
			AppContextHolder.INSTANCE.getContext().unregisterReceiver(receiver);
		}
	}

	public synchronized void release() {
		for (BroadcastReceiver receiver : receivers) {
			AppContextHolder.INSTANCE.getContext().unregisterReceiver(receiver);
		}
		receivers.clear();
	}
}
