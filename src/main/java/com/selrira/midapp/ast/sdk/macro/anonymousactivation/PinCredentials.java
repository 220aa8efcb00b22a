/*
 * Holds an activation code as a char array and a pin source string. It derives a 32-character PIN
 * from the pin source: SHA-256 of its bytes, cut to the first 16 bytes and written as uppercase
 * hex.
 */
package com.selrira.midapp.ast.sdk.macro.anonymousactivation;

import static app.dispatch2.SdkLogger.LOG;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.dispatch2.SdkLogger;

class PinCredentials {

    private static final String HEX_DIGITS = "0123456789ABCDEF";
    private final String TAG = SdkLogger.classTag(PinCredentials.class);
    private final char[] pin;
    private final String pinSource;

    PinCredentials(char[] pin, String pinSource){
        this.pin = pin;
        this.pinSource = pinSource;
    }

    public char[] getPin() {
        return pin;
    }

    char[] derivePin(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // between platforms.
            byte[] hash = Arrays.copyOf(md.digest(input.getBytes()), 16);
            return toHex(hash);

        } catch (NoSuchAlgorithmException e) {
            LOG.begin(TAG)
                    .writeString("mPin derivation failed")
                    .writeThrowable(e)
                    .end();
            return new char[]{'0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0','0'};
        }
    }

    char[] toHex(byte[] bytes){
        char[] chars = new char[2*bytes.length];
        int position = 0;

        for (byte b : bytes) {
            // Masking after the shift drops sign extension, e.g. byte 0xA3 (-93) gives 'A' then
            // '3'.
            chars[position++] = HEX_DIGITS.charAt((b >> 4) & 0x0F);
            chars[position++] = HEX_DIGITS.charAt(b & 0x0F);
        }

        return chars;
    }

    /**
     * Recomputes the hash on every call.
     */
    public char[] getDerivedPin() { return derivePin(pinSource); }

    public String getPinSource() {
        return pinSource;
    }
}
