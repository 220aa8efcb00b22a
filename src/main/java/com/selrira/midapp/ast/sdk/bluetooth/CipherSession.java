package com.selrira.midapp.ast.sdk.bluetooth;

import com.selrira.midapp.ast.sdk.util.ComponentId;
import com.selrira.midapp.ast.sdk.util.CtrCipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.dispatch2.DeviceErrorCode;
import app.dispatch2.TransportException;

/**
 * The secure channel to the hardware device: AES in counter mode, the device's 16-byte challenge as the initial counter
 * and the first 16 bytes of its SHA-256 as the key. Counter mode makes both directions the same operation.
 */
public class CipherSession {

    private final ComponentId component;
    private final byte[] counter;
    private final byte[] key;

    public CipherSession(ComponentId component, byte[] challenge) throws TransportException {
        this.component = component;
        this.counter = Arrays.copyOf(challenge, 16);
        try {
            this.key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(counter), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new TransportException(e, component, DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_NO_SUCH_ALGORITHM.getCode());
        }
    }

    /** The vendor request that asks the device for its challenge. */
    public static byte[] createChallengeRequest() {
        return new HidPacketFramer(ComponentId.HARDWARE_DEVICE)
                .buildCommandHeader(ScsiRequestType.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_CHALLENGE, 16, 0);
    }

    public byte[] encrypt(byte[] data) throws TransportException {
        return crypt(data);
    }

    public byte[] decrypt(byte[] data) throws TransportException {
        return crypt(data);
    }

    private byte[] crypt(byte[] data) throws TransportException {
        try {
            return CtrCipher.crypt(key, counter, data);
        } catch (IllegalArgumentException e) {
            throw new TransportException(e, component, DeviceErrorCode.ERROR_CRYPTOGUARD_FAILED_INVALID_KEY.getCode());
        }
    }
}
