/*
 * Maps ASN value types to integer codes and back.
 */
package app.model;

public enum AsnType {
    INVALID(-1),
    OCTETSTRING(0),
    INTEGER(1),
    BOOLEAN(2),
    UTF8STRING(3),
    DATE(4);

    int code;

    AsnType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. A code of -1 yields INVALID, while any code without a constant
     * yields null.
     */
    public static AsnType fromCode(int code) {
        for (AsnType item : AsnType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
