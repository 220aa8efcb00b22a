/*
 * Smart card states keyed by codes 0 to 4, from blocked to OK.
 */
package app.model;

public enum SmartCardStatus {
    SC_BLOCKED(0),
    SC_INVALID(1),
    SC_NEED_PIN(2),
    SC_NEED_PUK_PIN(3),
    SC_OK(4);

    int code;

    SmartCardStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans all constants. A code outside 0 to 4 returns null.
     */
    public static SmartCardStatus fromCode(int code) {
        for (SmartCardStatus item : SmartCardStatus.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
