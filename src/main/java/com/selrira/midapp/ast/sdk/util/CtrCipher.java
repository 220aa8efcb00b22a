/*
 * Applies counter mode. A copy of the IV is the counter, each counter value run through
 * BlockCipher gives a 16-byte keystream block, and that block is XORed into the matching input
 * bytes. Calling it again with the same key and IV restores the input.
 */
package com.selrira.midapp.ast.sdk.util;

import java.util.Arrays;

public class CtrCipher {

    static {

	app.dispatch2.NativeLoader.loadLibraries(app.dispatch2.AppContextHolder.INSTANCE.getContext());
    }

    /**
     * Big-endian increment with carry, for example ...0x01 0xFF becomes ...0x02 0x00. The carry
     * stops at byte 0, so an all-0xFF counter wraps to all zero.
     */
    static void incrementCounter(byte[] counter, int i) {
	++counter[i];
	if (counter[i] == 0 && i != 0) {
	    incrementCounter(counter, --i);
	}
    }

    private static void xorBlock(byte[] input, byte[] keystreamBlock, byte[] output, int i) {
	int length = 16;
	// Check region to prevent error at edge case
	if (i + 16 > output.length) {
	    length = output.length - i;
	}
	for (int j = 0; j < length; j++) {
	    output[i + j] = (byte) (input[i + j] ^ keystreamBlock[j]);
	}
    }

    public static byte[] crypt(byte[] key, byte[] iv, byte[] inputData) {
	return ctrCrypt(key, iv, inputData);
    }

    public static byte[] ctrCrypt(byte[] key, byte[] iv, byte[] inputData) {
	BlockCipher cipher = new BlockCipher();
	cipher.init(true, key);
	byte[] counter = Arrays.copyOf(iv, iv.length);
	byte[] crypted = new byte[inputData.length];
	byte[] keystreamBlock = null;
	for (int i = 0; i <= inputData.length; i += 16) {
	    keystreamBlock = new byte[16];
	    cipher.processBlock(counter, 0, keystreamBlock, 0);
	    xorBlock(inputData, keystreamBlock, crypted, i);
	    // Counter + 1
	    incrementCounter(counter, counter.length - 1);
	}
	return crypted;
    }
}
