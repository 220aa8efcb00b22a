package com.selrira.midapp.ast.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.dispatch2.DeviceErrorCode;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;

/**
 * The RFCOMM (serial port profile) link to the hardware device. A reader thread puts every chunk the device sends into
 * the connector's message queue; the device acknowledges each written packet with the single byte ACK.
 */
public class BluetoothTransport {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final byte ACK = 0x06;

    private final String TAG = SdkLogger.objectTag(this);
    private final ComponentId component;
    private final BluetoothDeviceConnector connector;
    private BluetoothSocket socket;
    private OutputStream out;
    private volatile boolean lost;

    public BluetoothTransport(ComponentId component, BluetoothDeviceConnector connector) {
        this.component = component;
        this.connector = connector;
    }

    public boolean connect(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            connector.messageQueue.clear();
            lost = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    try {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            connector.messageQueue.add(Arrays.copyOf(buffer, n));
                        }
                    } catch (IOException e) {
                        SdkLogger.LOG.begin(TAG).writeString("read ended: ").writeThrowable(e).end();
                    }
                    lost = true;
                }
            }).start();
            return true;
        } catch (IOException e) {
            SdkLogger.LOG.begin(TAG).writeEnum(DeviceErrorCode.ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED).writeThrowable(e).end();
            disconnect();
            return false;
        }
    }

    public void write(byte[] data) throws TransportException {
        try {
            out.write(data);
            out.flush();
        } catch (IOException | NullPointerException e) {
            throw new TransportException(e, component, DeviceErrorCode.ERROR_BT_WRITE_IO_EXCEPTION.getCode());
        }
    }

    public void waitForAck(int timeoutMs) throws TransportException {
        byte[] ack = take(timeoutMs, DeviceErrorCode.ERROR_BT_ACKNOWLEDGE_TIMEOUT);
        if (ack.length != 1 || ack[0] != ACK) {
            throw new TransportException(component, DeviceErrorCode.ERROR_BT_ACKNOWLEDGE_MISMATCH.getCode());
        }
    }

    public byte[] readResponse(int timeoutMs) throws TransportException {
        return take(timeoutMs, DeviceErrorCode.ERROR_BT_IO_ERROR_DURING_READ);
    }

    private byte[] take(int timeoutMs, DeviceErrorCode onTimeout) throws TransportException {
        byte[] chunk;
        try {
            chunk = connector.messageQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new TransportException(e, component, onTimeout.getCode());
        }
        if (chunk == null) {
            throw new TransportException(component, lost ? DeviceErrorCode.DEVICE_ERROR_CONNECTION_LOST.getCode() : onTimeout.getCode());
        }
        return chunk;
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            SdkLogger.LOG.begin(TAG).writeString("close failed: ").writeThrowable(e).end();
        }
        socket = null;
        out = null;
    }
}
