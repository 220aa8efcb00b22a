package browser.listeners;

import app.model.LogLevel;

/** Receives every line the SDK logs. */
public interface SdkLogListener {
	void onReceiveLogMessage(String message, LogLevel level);
}
