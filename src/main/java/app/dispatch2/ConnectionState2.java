package app.dispatch2;

/**
 * Only two values exist; there is no unknown or intermediate state.
 */
public enum ConnectionState2 {
	// -------------------------------------------------------------------------
	// Values
	// -------------------------------------------------------------------------
	CONNECTED,

	DISCONNECTED
}
