/*
 * Wraps one native media-decrypt object behind a long handle created in the constructor. init
 * sends the init parameter, update sends one block and returns decrypted bytes with the native
 * code in a PlainFrame, and complete calls the native final step. init and complete return only a
 * StatusCode converted from the native int. finalize destroys the native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import app.dispatch2.LogHelper;
import app.dispatch2.PlainFrame;
import app.dispatch2.SdkLogger;

import app.model.StatusCode;

import result.MediaDecryptUpdateResult;

public class MediaDecrypt {

    /**
     * Shares AstSdk's tag with the other wrappers here, so their log lines cannot be told apart by
     * tag alone.
     */
    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    private long handle;


    public MediaDecrypt() {
        SdkLogger.LOG.begin(TAG).writeString("-> MediaDecrypt()").end();
        // This handle is shared by init, update and complete, and is freed only in finalize.
        this.handle = sdk.createNewMediaDecrypt();
        SdkLogger.LOG.begin(TAG).writeString("<- MediaDecrypt(").writeText(Long.toHexString(handle)).writeString(")").end();
    }


    public StatusCode complete() {
        SdkLogger.LOG.begin(TAG).writeString("-> complete(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        int returnCode = sdk.finalMediaDecrypt(handle);

        SdkLogger.LOG.begin(TAG).writeString("<- complete()").end();
        // Only the code comes back from the final step. No output buffer is passed, so any
        // remaining plain data must come from update calls.
        return StatusCode.requireFromCode(returnCode);
    }


    public StatusCode init(byte[] decryptedBmsInitParameter) {
        SdkLogger.LOG.begin(TAG).writeString("-> init(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        int returnCode = sdk.initMediaDecrypt(handle, decryptedBmsInitParameter);

        SdkLogger.LOG.begin(TAG).writeString("<- init()").end();
        return StatusCode.requireFromCode(returnCode);
    }


    public MediaDecryptUpdateResult update(byte[] bmsBlock) {
        SdkLogger.LOG.begin(TAG).writeString("-> update(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // Each update gets a fresh empty buffer, so a result holds only the output of its own
        // block's native call.
        ByteArrayOutputStream plain = new ByteArrayOutputStream();

        int statusCode = sdk.updateMediaDecrypt(handle, bmsBlock, plain);

        PlainFrame result = new PlainFrame(plain, statusCode);

        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- update()");
        return result;
    }


    /**
     * Frees the native object without logging, unlike AccessTokenSecurity. This is the only place
     * the handle is released.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMediaDecrypt(handle);
    }
}
