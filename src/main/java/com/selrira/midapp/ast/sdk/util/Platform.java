/*
 * Enumerates target platforms with their int codes, 0 to 7.
 */
package com.selrira.midapp.ast.sdk.util;

public enum Platform {

    ANDROID_ARM(0x0),
    IOS_ARMV7(0x1),
    WINDOWS(0x2),
    MAC_OS(0x3),
    LINUX(0x4),
    ANDROID_X86(0x5),
    IOS_ARMV7S(0x6),
    IOS_ARM64(0x7);

    int value;

    Platform(int value) {
        this.value = value;
    }

    /**
     * Returns the platform whose code equals value, or null for any code outside 0 to 7.
     */
    public static Platform fromValue(int value) {
        for (Platform platform : Platform.values()) {
            if (platform.getValue() == value) {
                return platform;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
