/*
 * Keys for device information entries, each with a unique code from 0 to 14 that fromCode maps
 * back to the constant.
 */
package app.model;

public enum DeviceInfoKey {
    LOCAL_KS_DEVICE_NAME(0),
    DEVICE_SERIAL_NUMBER(1),
    SERVER_SUPPORTS_PROPERTIES(2),

    FOCUS_CHANGED(3),

    DEVICE_HARDWARE_VERSION(4),

    UNSUPPORTED_HOST_DEVICE(5),
    DEVICE_ID(6),

    /**
     * Codes 7 to 9 are deprecated but still resolve through fromCode.
     */
    @Deprecated
    DEVICE_FIRMWARE_VERSION(7),

    @Deprecated
    DEVICE_BLUETOOTH_VERSION(8),

    @Deprecated
    DEVICE_PRODUCT_ID(9),

    SDK_VERSION(10),
    TENANT_ID(11),
    DEVICE_INFORMATION(12),
    OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY(13),
    MASS_ACTIVATION_NECESSARY(14);

    int code;

    DeviceInfoKey(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans all fifteen constants in order. An unmatched code returns null.
     */
    public static DeviceInfoKey fromCode(int code) {
        for (DeviceInfoKey item : DeviceInfoKey.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
