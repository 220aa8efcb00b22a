/*
 * Pairs each request with an integer code; BtDevicePropertyReader passes all of these except
 * VR_GET_CHALLENGE to command headers.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

/**
 * List of vendor requests
 */
public enum VendorRequest {
    VR_GET_SERIAL_NUMBER(0x00),
    VR_GET_PRODUCT_ID(0x2C),
    VR_GET_CHALLENGE(0x5B),
    VR_SET_PARAMETER(0x5D),
    VR_GET_PARAMETER(0x5E),
    VR_GET_PARAMETER_LENGTH(0x5F),
    VR_CHECK_BATTERY(0x77);

    int code;

    VendorRequest(int i) {
        this.code = i;
    }

    public int getCode() {
        return code;
    }
}
