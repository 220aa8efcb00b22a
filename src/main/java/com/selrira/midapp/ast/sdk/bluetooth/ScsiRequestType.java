package com.selrira.midapp.ast.sdk.bluetooth;

/**
 * Request types of the SCSI commands sent to the device
 */
public enum ScsiRequestType {
    /**
     * Device to host
     */
    SCSI_VR_REQUEST_IN(0xC0),
    /**
     * Host to device
     */
    SCSI_VR_REQUEST_OUT(0xC1),

    /**
     * Used by BtDevicePropertyReader to request sense info after it receives an invalid CSW.
     */
    HID_SCSI_COMMAND_REQUEST_SENSE(0x03);

    int code;

    ScsiRequestType(int i) {
        this.code = i;
    }

    public int getCode() {
        return code;
    }
}
