/*
 * PIN kinds keyed by codes 0 to 2. Codes 0 and 2 are deprecated but still resolve.
 */
package app.model;

public enum PinType {
    @Deprecated
    TRANSPORT_PIN(0),

    TRANSACTION(1),

    @Deprecated
    PREVIOUS_PIN_WRONG(2);

    int code;

    PinType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Other codes return null.
     */
    public static PinType fromCode(int code) {
        for (PinType item : PinType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
