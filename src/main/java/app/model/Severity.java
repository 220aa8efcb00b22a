/*
 * Message severities keyed by codes 0 to 2.
 */
package app.model;

public enum Severity {
    INFO(0),
    WARNING(1),
    ERROR(2);

    int code;

    Severity(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. Codes outside 0 to 2 return null.
     */
    public static Severity fromCode(int code) {
        for (Severity item : Severity.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
