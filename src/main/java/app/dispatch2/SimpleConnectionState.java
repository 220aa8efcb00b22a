/*
 * Two-value connection flag, connected or disconnected, with no intermediate state.
 */
package app.dispatch2;

public enum SimpleConnectionState {
	// -------------------------------------------------------------------------
	// Values
	// -------------------------------------------------------------------------
	CONNECTED,

	DISCONNECTED
}
