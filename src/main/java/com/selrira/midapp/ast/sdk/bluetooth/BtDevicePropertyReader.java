/*
 * Reads and writes properties of a Bluetooth device by sending vendor requests, framed into HID
 * packets, over a BluetoothTransport. Each exchange builds a command header with a HidPacketFramer
 * and sends the framer's packets one at a time, waiting for an acknowledgement after each. It then
 * reads a data reply followed by a status block, and the status block's header decides success.
 * When that header is invalid, the device's sense info is requested and logged, and the exchange
 * is repeated up to three attempts. getProperty first asks readPropertyLength for the transfer
 * size, then sends the matching request and reshapes the reply for each property.
 */
package com.selrira.midapp.ast.sdk.bluetooth;

import java.util.Arrays;

import app.dispatch2.DeviceErrorCode;
import app.dispatch2.HidMessageType;
import app.dispatch2.LogHelper;
import app.dispatch2.NewStringBuilder;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;
import com.selrira.midapp.ast.sdk.util.ByteUtils;
import com.selrira.midapp.ast.sdk.util.ComponentId;

public class BtDevicePropertyReader {
    protected final String     logTag     = NewStringBuilder.newBuilder("HW/").append(SdkLogger.classTag(BtDevicePropertyReader.class)).toString();
    private final   ComponentId component;
    private final   BluetoothTransport            transport;
    /**
     * Passed to every acknowledgement wait and response read, so one exchange with retries can
     * block for many multiples of this value.
     */
    private final   int        timeoutMs;
    /**
     * Counts total attempts, not extra retries: the loops stop once the incremented counter
     * reaches 3, so a request is sent at most three times.
     */
    private static final int                retryLimit = 3;

    public BtDevicePropertyReader(ComponentId component, BluetoothTransport transport, int timeoutMs) {
        this.component = component;
        this.transport = transport;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Polls until pollPacket returns null, writing each packet and waiting for its acknowledgement
     * before polling the next, so packets reach the device in order; a TransportException from
     * either call ends the loop and propagates.
     */
    private void sendPayload(HidPacketFramer framer)
            throws TransportException {
        while (true) {
            byte[] data = framer.pollPacket();
            if (data == null) {
                break;
            }


            transport.write(data);
            transport.waitForAck(timeoutMs);
        }
    }

    /**
     * Sends the header packets, then the data packets, then reads one status reply and returns
     * normally on a valid header. On an invalid header the sense info is read and logged before
     * the next attempt, and after the third failure a TransportException with the vendor request
     * failure code is thrown.
     */
    private void executeWithRetry(HidPacketFramer outgoingPacketFramer,HidPacketFramer incPacketFramer)
            throws TransportException {

        int count = 0;

        do {
            sendPayload(outgoingPacketFramer);
            sendPayload(incPacketFramer);
            byte[] data = transport.readResponse(timeoutMs);

            if (HidPacketFramer.isValidHeader(data)) {
                return;
            }

            LogHelper.logMessage(SdkLogger.LOG,logTag,"Invalid CSW during Vendor Request");

            byte[] senseInfo = readSenseInfo();
            ByteUtils.logBytes("Sense Info", senseInfo, 0, senseInfo.length);

        } while (++count < retryLimit);
        throw new TransportException(component, DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.getCode());
    }

    /**
     * Request the sense info from the device and return it. Exceptions may be thrown be the transport layer.
     * <p/>
     * <b>Attention:</b> This method is blocking and may take some time
     */
    private byte[] readSenseInfo() throws TransportException {

        HidPacketFramer outgoingPacketFramer = new HidPacketFramer(component);
        // The sense request carries no vendor request, and its length and tag are zero.
        byte[] tagData = outgoingPacketFramer.buildCommandHeader(ScsiRequestType.HID_SCSI_COMMAND_REQUEST_SENSE, null, 0, 0);
        ByteUtils.logBytes("read Sense info", tagData, 0, tagData.length);

        outgoingPacketFramer.buildPacket(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, tagData);

        // Send Vendor Request Packet
        sendPayload(outgoingPacketFramer);
        //receive Vendor Request Packet
        byte[] data = transport.readResponse(timeoutMs);
        ByteUtils.logBytes("dataFromDevice", data, 0, data.length);

        // Read CSW
        byte[] csw = transport.readResponse(timeoutMs);
        ByteUtils.logBytes("csw", csw, 0, csw.length);

        // The status block is only logged, not checked, so the data is returned even if the sense
        // request failed; this method has no retry of its own.
        return data;
    }

    /**
     * Five properties get a fixed 64 without contacting the device. Only DeviceName is queried,
     * with VR_GET_PARAMETER_LENGTH and its tag. If all three attempts end with an invalid status
     * header, the method returns 0 instead of throwing.
     */
    private int readPropertyLength(DeviceProperty property)
            throws TransportException {

        switch (property) {
            case CheckBattery:
            case BluetoothVersion:
            case FirmwareVersion:
            case ProductId:
            case SerialNumber:
                return 64;
            case DeviceName:
                break;
            default:
                break;
        }

        PropertyTag tag = null;
        int count = 0;
        // Only DeviceName sets a tag. A new DeviceProperty constant missing from the first switch
        // would reach tag.tag with a null tag and throw NullPointerException.
        switch (property) {
            case DeviceName:
                tag = PropertyTag.TagDeviceName;
                break;
            default:
                break;
        }

        byte[] data;
        do {

            HidPacketFramer outgoingPacketFramer = new HidPacketFramer(component);
            byte[] tagData = outgoingPacketFramer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN,
                    VendorRequest.VR_GET_PARAMETER_LENGTH, 2, tag.tag);

            outgoingPacketFramer.buildPacket(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, tagData);
            sendPayload(outgoingPacketFramer);
            // The data reply arrives before the status block, so both are read in this order even
            // when the status turns out invalid.
            data = transport.readResponse(timeoutMs);
            byte[] csw =  transport.readResponse(timeoutMs);
            if (HidPacketFramer.isValidHeader(csw)) {
                break;
            }
            LogHelper.logMessage(SdkLogger.LOG,logTag,"Invalid CSW during readBtDevicePropertyLength");

            byte[] senseInfo = readSenseInfo();
            ByteUtils.logBytes("Sense Info (ParameterLength)", senseInfo, 0, senseInfo.length);

            if(++count>=retryLimit) return  0;
        } while (true);

        // The length comes from the data reply, not from the status block, and the short is
        // widened to int on return.
        short deviceResponse = HidPacketFramer.bytesToShort(data);
        SdkLogger.LOG.begin(logTag).writeString("readBtDevicePropertyLength ").writeInt(deviceResponse)
                .end();

        return deviceResponse;
    }

    /**
     * Send Vendor Request and process the response. Exceptions may be thrown be the transport layer.
     * <p/>
     * <b>Attention:</b> This method is blocking and may take some time
     *
     * @param framer       Packetized form of the request
     * @return data field of the device response
     * @throws TransportException
     */
    private byte[] readVendorResponse(HidPacketFramer framer)
            throws TransportException {

        int count = 0;


        do {
            sendPayload(framer);
            byte[] data = transport.readResponse(timeoutMs);

            // The second read is the status block; the data from the first read is returned only
            // when this header is valid.
            if (HidPacketFramer.isValidHeader(transport.readResponse(timeoutMs))) {
                return data;
            }

            LogHelper.logMessage(SdkLogger.LOG,logTag,"Invalid CSW during Vendor Request");

                byte[] senseInfo = readSenseInfo();
                ByteUtils.logBytes("Sense Info", senseInfo, 0, senseInfo.length);

        } while (++count < retryLimit);
        throw new TransportException(component, DeviceErrorCode.BT_DEVICE_VENDOR_REQUEST_FAILURE.getCode());
    }

    /**
     * Returns the first 'V' or 'v' followed by digit, dot, digit, digit as five bytes; for
     * example, the bytes of "FW v2.15 build" give "v2.15". The bound i + 4 < length keeps the last
     * look-ahead inside the array, and no match returns null.
     */
    private byte[] extractVersion(byte[] workBuffer) {
        for (int i = 0; i + 4 < workBuffer.length; ++i) {
            if (workBuffer[i] == 'V'
                    || workBuffer[i] == 'v') {
                if (Character.isDigit((char) workBuffer[i + 1])
                        && workBuffer[i + 2] == '.'
                        && Character.isDigit((char) workBuffer[i + 3])
                        && Character.isDigit((char) workBuffer[i + 4])) {
                    return new String(workBuffer).substring(i, i + 5).getBytes();
                }
            }
        }
        return null;
    }

    /**
     * Reads only the bytes at even indices and stops at the first zero among them, so
     * {'A',0,'B',0,0,0} gives "AB"; odd-index bytes are ignored whatever their value.
     */
    private byte[] decodeString(byte[] workBuffer) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < workBuffer.length; i += 2) {
            if (workBuffer[i] == 0) {
                break;
            }
            sb.append((char) workBuffer[i]);
        }
        return sb.toString().getBytes();
    }

    /**
     * Set device parameter
     *
     * @param data     data to write
     * @throws TransportException
     */
    void setParameter(byte[] data)
            throws TransportException {
        HidPacketFramer vendorRequest = new HidPacketFramer(component);

        byte[] header = vendorRequest.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_OUT, VendorRequest.VR_SET_PARAMETER,
                data.length, 0);

        vendorRequest.buildPacket(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, header);

        // The header announces data.length bytes going to the device. The payload goes in a second
        // framer so that executeWithRetry sends all header packets before any payload packets.
        HidPacketFramer vendorRequestData = new HidPacketFramer(component);
        vendorRequestData.setOutgoingData(data);
        executeWithRetry(vendorRequest,vendorRequestData);
    }

    /**
     * Read a device property. Returns {@code null} for unsupported properties
     *
     * @param property from which the data should be read
     * @return data field of the device response
     */
    byte[] getProperty(DeviceProperty property)
            throws TransportException {

        HidPacketFramer framer = new HidPacketFramer(component);

        byte[] header;
        // Computed first for every property, but only the DeviceName and version headers use it.
        // ProductId and SerialNumber request 2 bytes and CheckBattery requests 0.
        int propertyLength = readPropertyLength(property);

        switch (property) {
            case BluetoothVersion:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, propertyLength, PropertyTag.TagBluetoothVersion.tag);
                break;
            case DeviceName:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER,  propertyLength, PropertyTag.TagDeviceName.tag);
                break;
            case FirmwareVersion:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PARAMETER, propertyLength, PropertyTag.TagFirmwareVersion.tag);
                break;
            case ProductId:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_PRODUCT_ID, 2, 0);
                break;
            case SerialNumber:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_SERIAL_NUMBER, 2, 0x08);
                break;
            case CheckBattery:
                header = framer.buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_CHECK_BATTERY, 0, 0);
                break;

            default:
                return null;
        }
        byte[] workBuffer = null;
        // Only DeviceName can have length 0, after three failed length queries. In that case no
        // request is sent and workBuffer stays null until the DeviceName case below.
        if(propertyLength != 0) {
            framer.buildPacket(HidMessageType.HID_MESSAGE_TYPE_VENDOR_REQUEST, header);
            workBuffer = readVendorResponse(framer);
        }


        switch (property) {
            case BluetoothVersion:
            case FirmwareVersion:
                workBuffer = extractVersion(workBuffer);
                break;
            case ProductId:
                // Swaps the first two reply bytes, so {0x12, 0x34} becomes {0x34, 0x12}; the reply
                // must hold at least two bytes.
                byte[] tmp = workBuffer;
                workBuffer = new byte[2];
                workBuffer[1] = tmp[0];
                workBuffer[0] = tmp[1];
                break;
            case DeviceName:
                // A failed length query gives a single zero byte rather than null.
                if (propertyLength == 0) workBuffer = new byte[]{0};
                break;
            case SerialNumber:
                workBuffer = decodeString(workBuffer);
                break;
            default:
                break;
        }

        // A null buffer, such as a version with no match, is returned as null. Otherwise a copy of
        // the same length is returned, while CheckBattery's reply passes through unchanged.
        if (workBuffer == null) return null;
        return Arrays.copyOf(workBuffer, workBuffer.length);
    }

    /**
     * Both readPropertyLength and getProperty switch on these constants, and each switch handles
     * all six.
     */
    enum DeviceProperty {
        BluetoothVersion,
        DeviceName,
        FirmwareVersion,
        ProductId,
        SerialNumber,
        CheckBattery
    }

    /**
     * These tag values go in the header's last argument; ProductId, SerialNumber and CheckBattery
     * requests use no tag from here.
     */
    private enum PropertyTag {
        TagBluetoothVersion(0xDF09),
        TagDeviceName(0xDF31),
        TagFirmwareVersion(3);

        int tag;

        PropertyTag(int i) {
            this.tag = i;
        }
    }
}
