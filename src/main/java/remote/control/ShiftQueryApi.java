package remote.control;

import android.content.ComponentName;

/**
 * The queries a ShiftService subclass answers, each keyed by the asking component.
 */
public interface ShiftQueryApi {

	boolean isAppShiftPossible(ComponentName senderComponent, String deviceName);
	
	boolean isFingerprintEnabled(ComponentName senderComponent);
	
	boolean isAppShift(ComponentName senderComponent, String deviceName);
}
