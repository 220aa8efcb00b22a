/*
 * Kinds of device keyed by codes 0 to 6, which fromCode converts back to constants.
 */
package app.model;

public enum DeviceType {
    MIDENTITY_MINI(0),
    MIDENTITY_AIR(1),
    MIDENTITY_AIR_PLUS(2),
    VIRTUAL_DEVICE(3),
    SSMS(4),

    SYSTEM(5),

    SDK(6);

    int code;

    DeviceType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans every constant. A code outside 0 to 6 returns null.
     */
    public static DeviceType fromCode(int code) {
        for (DeviceType item : DeviceType.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
