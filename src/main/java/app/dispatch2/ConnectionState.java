package app.dispatch2;

/**
 * <code>ConnectionState</code> enumerates the states of a connection.
 *
 */
public enum ConnectionState {

  /**
   * Declaration order fixes each constant's ordinal value.
   */
  UNINITIALIZED,
  UNCONNECTED,
  PAIRING,
  CONNECTING,
  CONNECTED,
  FINAL_STATE;
}
