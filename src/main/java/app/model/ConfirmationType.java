/*
 * Confirmation modes keyed by codes 0 to 3. The code-0 mode is deprecated but still resolves
 * through fromCode.
 */
package app.model;

public enum ConfirmationType {
    @Deprecated
    NO_CONFIRMATION(0),

    CONFIRMATION_REQUIRED(1),

    SPLIT_CONFIRMATION(2),

    HARDWARE_CONFIRMATION(3);

    int code;

    ConfirmationType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. Any code outside 0 to 3 returns null.
     */
    public static ConfirmationType fromCode(int code) {
        for (ConfirmationType item : ConfirmationType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
