/*
 * Static argument guards throw SdkException when a value is null or holds characters outside the
 * allowed set, each with INVALID_PARAMETER (INVALID_DEVICE for a null product type) and its own
 * SdkErrorCode. Two character checks exist. The PIN and key checks ask a US-ASCII encoder whether
 * every char can be encoded, while checkAsciiChars matches a printable-class regex, which also
 * rejects control characters. Null is handled per method: checkPin and checkKey accept it
 * silently, convertKey returns null, and every other guard rejects it. Each check builds its own
 * encoder, so the methods share no state.
 */
package com.selrira.midapp.ast.sdk.parameter;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.util.ComponentId;
import com.selrira.midapp.ast.sdk.util.SecureString;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;

import app.dispatch2.SdkException;
import app.dispatch2.TransportException;

import app.model.AsnType;
import app.model.DialogResult;
import app.model.OwnerType;
import app.model.ProductType;
import app.model.StatusCode;
import app.model.StorageLocation;

public class ParameterChecks {

    /**
     * IA5 is mapped to the US-ASCII charset here, so only 7-bit characters pass, both when
     * validating and when converting.
     */
    static final String IA5_CHARSET = "US-ASCII";
    /**
     * \A and \z anchor the whole input, and \p{Print} without Unicode flags covers ASCII space
     * through tilde, so "ab c" matches while a tab or an accented letter fails; empty input
     * matches.
     */
    static final String PRINTABLE_PATTERN = "\\A\\p{Print}*\\z";

    /**
     * The wrapper itself must be non-null, since getChars is called on it; only a null char array
     * inside it counts as "no PIN" and passes.
     */
    public static void checkPin(SecureString value) throws SdkException {
        if (value.getChars() == null) {
            return;
        }
        CharsetEncoder asciiEncoder = Charset.forName(IA5_CHARSET).newEncoder();
        // With REPORT on both conditions, any char the charset cannot map makes canEncode return
        // false instead of being replaced.
        asciiEncoder.onMalformedInput(CodingErrorAction.REPORT);
        asciiEncoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        // CharBuffer.wrap reads the array in place, so the PIN chars are checked without being
        // copied into a String.
        if (!asciiEncoder.canEncode(CharBuffer.wrap(value.getChars()))) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
        }
    }

    public static <T> void checkListNotNull(List<T> list) throws SdkException {
        if (list == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_LIST_IS_NULL);
        }
    }

    public static void checkDialogResult(DialogResult dialogResult) throws SdkException {
        if (dialogResult == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL);
        }
    }

    public static void checkProductType(ProductType productType) throws SdkException {
        if (productType == null) {
            // Unlike the other guards, a null product type is reported with the INVALID_DEVICE
            // status.
            throw new SdkException(StatusCode.INVALID_DEVICE, SdkErrorCode.INVALID_DEVICE_TYPE);
        }
    }

    public static void checkKeyModeNotNull(StorageLocation keyMode) throws SdkException {
        if (keyMode == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_KEY_MODE_IS_NULL);
        }
    }

    public static void checkOwnerType(OwnerType owner) throws SdkException {
        if (owner == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_OWNER_IS_NULL);
        }
    }

    public static void checkAsnType(AsnType type) throws SdkException {
        if (type == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_TYPE_IS_NULL);
        }
    }

    public static void checkAsciiChars(char[] arr) throws SdkException {
        if (arr == null) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NULL);
        }

        // The array is turned into a String for the regex, so "PIN1" passes while "a\nb" fails
        // with PARAM_IS_NOT_ASCII_ENCODED.
        if (!String.valueOf(arr).matches(PRINTABLE_PATTERN)) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NOT_ASCII_ENCODED);
        }
    }

    /**
     * getBytes with a charset name replaces unmappable chars with the charset's replacement byte
     * rather than failing, so checkKey is what rejects non-ASCII keys before conversion.
     */
    public static byte[] convertKey(String s) throws TransportException {
        if (s == null) {
            return null;
        }

        try {
            return s.getBytes(IA5_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset is reported as a TransportException tagged ROUTER with the
            // numeric error code, unlike the SdkException used by the checks.
            throw new TransportException(ComponentId.ROUTER, SdkErrorCode.UNSUPPORTED_STRING_ENCODING.getCode());
        }
    }

    /**
     * Same encoder test as checkPin but on a String; a null key passes without error.
     */
    public static void checkKey(String s) throws SdkException {
        if (s == null) {
            return;
        }
        CharsetEncoder asciiEncoder = Charset.forName(IA5_CHARSET).newEncoder();
        asciiEncoder.onMalformedInput(CodingErrorAction.REPORT);
        asciiEncoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        if (!asciiEncoder.canEncode(s)) {
            throw new SdkException(StatusCode.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
        }
    }

}
