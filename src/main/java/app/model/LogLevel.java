/*
 * Two log levels keyed by codes 0 and 1.
 */
package app.model;

public enum LogLevel {
    LOG(0),
    FATAL(1);

    int code;

    LogLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. Any other code returns null.
     */
    public static LogLevel fromCode(int code) {
        for (LogLevel item : LogLevel.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
