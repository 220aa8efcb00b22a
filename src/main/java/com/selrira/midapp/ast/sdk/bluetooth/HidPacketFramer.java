package com.selrira.midapp.ast.sdk.bluetooth;

import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;

import app.dispatch2.DeviceErrorCode;
import app.dispatch2.HidMessageType;
import app.dispatch2.TransportException;

/**
 * Frames messages for the hardware device. A message is [type][length, 2 bytes big-endian][data], cut into packets of at
 * most 64 bytes. A received message in that form is put together again; type 0xFF is a waiting time extension whose
 * second byte is the multiplier. Vendor requests travel as 31-byte command blocks (CBW) answered by 13-byte status
 * blocks (CSW), in the USB bulk-only layout.
 */
public class HidPacketFramer {

    static final int PACKET_SIZE = 64;
    static final int WTE_TYPE = 0xFF;
    private static final int CBW_SIGNATURE = 0x43425355; // "USBC", little-endian
    private static final int CSW_SIGNATURE = 0x53425355; // "USBS", little-endian

    private final ComponentId component;
    private final LinkedList<byte[]> packets = new LinkedList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expected = -1;
    private boolean wteFound;
    private int wteStatus;
    private int tag;

    public HidPacketFramer(ComponentId component) {
        this.component = component;
    }

    public void buildPacket(HidMessageType type, byte[] data) {
        byte[] message = new byte[data.length + 3];
        message[0] = (byte) (type.ordinal() + 1);
        message[1] = (byte) (data.length >> 8);
        message[2] = (byte) data.length;
        System.arraycopy(data, 0, message, 3, data.length);
        setOutgoingData(message);
    }

    /** Queues the bytes as they are, cut into packets. */
    public void setOutgoingData(byte[] data) {
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
    }

    /** The next packet to send, or null when all are sent. */
    public byte[] pollPacket() {
        return packets.poll();
    }

    public byte[] buildCommandHeader(ScsiRequestType requestType, VendorRequest request, int dataLength, int parameter) {
        byte[] cbw = new byte[31];
        putIntLe(cbw, 0, CBW_SIGNATURE);
        putIntLe(cbw, 4, ++tag);
        putIntLe(cbw, 8, dataLength);
        cbw[12] = (byte) (requestType == ScsiRequestType.SCSI_VR_REQUEST_OUT ? 0x00 : 0x80);
        cbw[14] = 16;
        cbw[15] = (byte) requestType.getCode();
        cbw[16] = (byte) (request == null ? 0 : request.getCode());
        cbw[17] = (byte) (parameter >> 8);
        cbw[18] = (byte) parameter;
        cbw[19] = (byte) (dataLength >> 8);
        cbw[20] = (byte) dataLength;
        return cbw;
    }

    /** True until a whole message is received. */
    public boolean hasPendingRx() {
        return expected < 0 || received.size() < expected;
    }

    public void parseReceived(byte[] chunk) throws TransportException {
        if (expected < 0) {
            if (chunk.length < 2 || ((chunk[0] & 0xFF) != WTE_TYPE && chunk.length < 3)) {
                throw new TransportException(component, DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.getCode());
            }
            if ((chunk[0] & 0xFF) == WTE_TYPE) {
                wteFound = true;
                wteStatus = chunk[1] & 0xFF;
                expected = 0;
                return;
            }
            expected = ((chunk[1] & 0xFF) << 8) | (chunk[2] & 0xFF);
            chunk = Arrays.copyOfRange(chunk, 3, chunk.length);
        }
        if (received.size() + chunk.length > expected) {
            throw new TransportException(component, DeviceErrorCode.ERROR_BT_PARSE_RX_BYTES.getCode());
        }
        received.write(chunk, 0, chunk.length);
    }

    public boolean isWteFound() {
        return wteFound;
    }

    public int getWteStatus() {
        return wteStatus;
    }

    public byte[] takeResponse() {
        return received.toByteArray();
    }

    /** A status block with the right signature and status 0 (passed). */
    public static boolean isValidHeader(byte[] csw) {
        return csw != null && csw.length >= 13 && getIntLe(csw, 0) == CSW_SIGNATURE && csw[12] == 0;
    }

    public static short bytesToShort(byte[] data) {
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    private static void putIntLe(byte[] dst, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            dst[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getIntLe(byte[] src, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (src[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
