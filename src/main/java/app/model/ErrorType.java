/*
 * Error categories keyed by integer codes: -1 for an unknown error and 1 to 8 for specific ones.
 */
package app.model;

public enum ErrorType {
    UNKNOWN_ERROR(-1),
    WHITE_LIST_ERROR(1),
    CERTIFICATE_ERROR(2),
    CERTS_FROM_SERVER_EMPTY(3),
    TRUSTED_CERTS_EMPTY(4),
    SCREEN_OVERLAY_ERROR(5),
    HTTP_ERROR(6),
    SECURITY_MONITOR_ERROR(7),
    UNINTENDED_CHANNEL(8);

    int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Code 0 has no constant, so fromCode(0) returns null, not UNKNOWN_ERROR.
     */
    public static ErrorType fromCode(int code) {
        for (ErrorType item : ErrorType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
