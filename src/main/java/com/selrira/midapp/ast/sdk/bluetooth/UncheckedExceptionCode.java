/*
 * Assigns codes 1 through 11 in declaration order, so each code equals ordinal() + 1; getCode
 * returns it.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

public enum UncheckedExceptionCode {
    UNCHECKED_EXCEPTION_START_DETECT_HW_DEVICES(1),
    UNCHECKED_EXCEPTION_START_CONNECT_HW_DEVICE(2),
    UNCHECKED_EXCEPTION_GET_DEVICE_NAME(3),
    UNCHECKED_EXCEPTION_GET_FW_VERSION(4),
    UNCHECKED_EXCEPTION_GET_BT_FW_VERSION(5),
    UNCHECKED_EXCEPTION_GET_SERIAL_NUMBER(6),
    UNCHECKED_EXCEPTION_SEND_ASM_DATA_TO_DEVICE(7),
    UNCHECKED_EXCEPTION_SHUTDOWN(8),
    UNCHECKED_EXCEPTION_IS_BT_DEVICE_CONNECTED(9),
    UNCHECKED_EXCEPTION_DO_BATTERY_MEASUREMENT(10),
    UNCHECKED_EXCEPTION_DO_SET_DEVICE_NAME(11);

    int code;

    /**
     * Inserting a constant mid-list shifts ordinal() but not these explicit codes, so code is the
     * value to store or compare.
     */
    UncheckedExceptionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
