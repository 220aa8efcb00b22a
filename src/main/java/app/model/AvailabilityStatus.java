/*
 * Two availability states, keyed by the integer codes 0 and 1.
 */
package app.model;

public enum AvailabilityStatus {
    NO_ERROR(0),

    NOT_AVAILABLE(1);

    int code;

    AvailabilityStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for any code other than 0 or 1, so callers must handle null.
     */
    public static AvailabilityStatus fromCode(int code) {
        for (AvailabilityStatus item : AvailabilityStatus.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
