/*
 * Keeps sensitive characters in a private array that can be zeroed. The constructor copies the
 * input and wipes the caller's array, wipe zeroes and drops the copy, and finalize zeroes it on
 * collection. Byte forms come from strict charset encoding. The checked getters pass the result
 * through ByteUtils.appendNullTerminator and turn coding failures into a TransportException.
 * Access after wipe is logged with a stack trace but not refused, and accessors then return null.
 */
package com.selrira.midapp.ast.sdk.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;

public class SecureString {

    private static final String LOG_TAG = SdkLogger.classTag(SecureString.class);

    static final String LATIN1_CHARSET = "ISO-8859-1";
    static final String UTF8_CHARSET = "UTF-8";

    private char[] chars;
    
    private boolean open = true;

    public SecureString(char[] chars) {
	if (chars == null) {
	    this.chars = null;
	} else {
	    this.chars = Arrays.copyOf(chars, chars.length);
	    // The caller's array is zeroed, so the caller cannot reuse its contents after
	    // construction.
	    Arrays.fill(chars, '\0');
	}
    }

    private synchronized void clearChars() {
	open = false;
	if (chars != null) {
	    Arrays.fill(chars, '\0');
	    chars = null;
	}
    }

    public static char[] toChars(String text) {
	return text == null ? null : text.toCharArray();
    }

    private synchronized byte[] encodeWith(String encodingName) throws CharacterCodingException, UnsupportedEncodingException {
        if (!open) {
            SdkLogger.LOG.begin(LOG_TAG).writeString("Try to access SecureString after clearing up").end();
            ByteUtils.logStackTrace();
        }
        if (chars == null) 
            return null;
        
        return ByteUtils.appendNullTerminator(encode(encodingName));
    }
    
    public synchronized byte[] encode(String encodingName) throws CharacterCodingException {
        if (!open) {
            SdkLogger.LOG.begin(LOG_TAG).writeString("Try to access SecureString after clearing up").end();
            ByteUtils.logStackTrace();
        }
        if (chars == null) 
            return null;
        
    	Charset encoding = Charset.forName(encodingName);
    	CharsetEncoder encoder = encoding.newEncoder();
    	// REPORT makes encode throw CharacterCodingException rather than substitute: under
    	// ISO-8859-1 'é' encodes to one byte, while '€' fails.
    	encoder.onMalformedInput(CodingErrorAction.REPORT);
    	encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    	
    	ByteBuffer buffer = encoder.encode(CharBuffer.wrap(chars));
    	// limit is the count of encoded bytes, so only those are copied out of the buffer.
    	byte[] bytes = new byte[buffer.limit()];
    	buffer.get(bytes);
    	return bytes;
    }

    public static void wipe(SecureString ss) {
	if (ss != null) {
	    ss.clearChars();
	}
    }

    /**
     * Returns the internal array itself, so a later wipe clears what the caller holds too.
     */
    public synchronized char[] getChars() {
        if (!open) {
            SdkLogger.LOG.begin(LOG_TAG).writeString("Try to access SecureString after clearing up").end();
            ByteUtils.logStackTrace();
        }
        return chars;
    }

    /**
     * The internal array, as getChars, once it is known to hold only Latin-1 characters; otherwise
     * the TransportException of getLatin1Bytes.
     */
    public synchronized char[] getCheckedChars() throws TransportException {
        // The Latin-1 encoding serves only as a check that throws on other characters; its bytes
        // are zeroed at once.
        byte[] bytes = getLatin1Bytes();
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
        return getChars();
    }

    @Override
    public boolean equals(Object that) {
	if (!(that instanceof SecureString)) {
	    return false;
	}
	// Compares contents, so two wiped instances (both null) are equal; hashCode then gives 0 for
	// both.
	return Arrays.equals(chars, ((SecureString) that).chars);
    }

    public synchronized byte[] getUtf8Bytes() throws CharacterCodingException {
        // No null terminator here, unlike getUtf8BytesChecked.
        return encode(UTF8_CHARSET);
    }

    @Override
    protected void finalize() throws Throwable {
	if (chars != null) {
	    Arrays.fill(chars, '\0');
	}
	super.finalize();
    }

    public synchronized byte[] getUtf8BytesChecked() throws TransportException {
        try {
            return encodeWith(UTF8_CHARSET);
        } catch (CharacterCodingException e) {
            throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        } catch (UnsupportedEncodingException e) {
            throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chars);
    }

    public synchronized byte[] getLatin1Bytes() throws TransportException {
        try {
            return encodeWith(LATIN1_CHARSET);
        } catch (CharacterCodingException e) {
            throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        } catch (UnsupportedEncodingException e) {
            throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        }
    }
    
}
