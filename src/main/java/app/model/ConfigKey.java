/*
 * Names configuration entries, each with a string key and a unique index from 0 to 15 that
 * fromIndex resolves back to the constant.
 */
package app.model;

public enum ConfigKey {
    WHITELIST("whitelist", 0),
    CONFIG_BUNDLE("configBundle", 1),
    USER_CREDENTIALS_PATH("userCredentialsPath", 2),
    CERTIFICATE_POLICY("certificatePolicy", 3),
    SERVER_BUSY_TIMEOUT("serverBusyTimeout", 4),
    CONNECTION_RETRY_COUNTER("connectionRetryCounter", 5),
    CONNECTION_RETRY_INTERVAL("connectionRetryInterval", 6),
    WEB_VIEW_ERROR_PAGE("webViewErrorPage", 7),
    USE_DEVICE_NAME_SOFTWARE("useDeviceNameSoftware", 8),
    USE_DEVICE_NAME_HARDWARE ("useDeviceNameHardware", 9),
    WEB_VIEW_BASIC_AUTH("WebViewBasicAuth", 10),
    BROWSER_ERROR_CODES("BrowserErrorCodes",11),
    LANGUAGE("Languange", 12),
    ALLOWED_HOST_DEVICES("allowedHostDevicesAndroid", 13),
    ALLOW_OFFLINE_PIN_VERIFICATION("AllowOfflinePinVerification", 14),
    BLUETOOTH_DISABLE_TIMEOUT("BluetoothDisableTimeout", 15);

    /**
     * Both fields have package access and no getter, so only code in app.model reads them
     * directly.
     */
    String key;
    int index;

    ConfigKey(String key, int index) {
        this.key = key;
        this.index = index;
    }

    /**
     * Scans all constants by index. An index outside 0 to 15 returns null.
     */
    public static ConfigKey fromIndex(int index) {
        for (ConfigKey item : ConfigKey.values()) {
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }
}
