/*
 * Product kinds keyed by codes 0 and 1.
 */
package app.model;

public enum ProductType {
    MIDENTITY(0),
    VIRTUALDEVICE(1);

    int code;

    ProductType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the constants in order. Any other code returns null.
     */
    public static ProductType fromCode(int code) {
        for (ProductType item : ProductType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
