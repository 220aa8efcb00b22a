/*
 * Connection events keyed by the sparse codes 0, 2, 4, 5, 17 and 18.
 */
package app.model;

public enum ConnectionEvent {
    CONNECTED(0),
    DISCONNECTED(2),
    CONNECTION_LOST(4),
    RECONNECTED(5),
    REACHABLE(17),
    NOT_REACHABLE(18);

    int code;

    ConnectionEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Because the codes have gaps, values such as 1, 3 or 6 return null rather than a neighboring
     * event.
     */
    public static ConnectionEvent fromCode(int code) {
        for (ConnectionEvent item : ConnectionEvent.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
