/*
 * Owner kinds (device, user and group), keyed by codes 0 to 2.
 */
package app.model;

public enum OwnerType {
    OWNER_DEVICE(0),
    OWNER_USER(1),
    OWNER_GROUP(2);

    int code;

    OwnerType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 0 to 2 return null.
     */
    public static OwnerType fromCode(int code) {
        for (OwnerType item : OwnerType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
