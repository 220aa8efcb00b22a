package com.selrira.midapp.ast.sdk.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** One AES block at a time, the engine of CtrCipher. A bad key or block fails with IllegalArgumentException. */
public class BlockCipher {

    private Cipher cipher;

    public void init(boolean forEncryption, byte[] key) {
	try {
	    cipher = Cipher.getInstance("AES/ECB/NoPadding");
	    cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
	} catch (GeneralSecurityException e) {
	    throw new IllegalArgumentException(e);
	}
    }

    public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
	try {
	    cipher.doFinal(in, inOff, 16, out, outOff);
	} catch (GeneralSecurityException e) {
	    throw new IllegalArgumentException(e);
	}
    }
}
