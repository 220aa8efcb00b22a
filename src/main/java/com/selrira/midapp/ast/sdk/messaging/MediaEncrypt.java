/*
 * Drives a chunked native encryption through one handle created in the constructor. init takes no
 * input and returns a StatusCode. update feeds one clear chunk and returns the produced request
 * bytes with the code. complete gathers the final bytes into a MediaEncryptCompleteFrame. Each
 * method logs its entry with the handle in hex, and finalize destroys the native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import app.dispatch2.LogHelper;
import app.dispatch2.MediaEncryptUpdateFrame;
import app.dispatch2.MediaEncryptCompleteFrame;
import app.dispatch2.SdkLogger;

import app.model.StatusCode;

import result.MediaEncryptCompleteResult;
import result.MediaEncryptUpdateResult;

/**
 * Wraps one native media-encrypt object. init, update and complete forward to the native init,
 * update and final steps on the same handle.
 */
public class MediaEncrypt {

    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    /**
     * Holds the native object's handle for the life of this wrapper. Each method passes it
     * unchanged to SdkInterface.
     */
    private long handle;


    public MediaEncrypt() {
        SdkLogger.LOG.begin(TAG).writeString("-> MediaEncrypt()").end();
        this.handle = sdk.createNewMediaEncrypt();
        SdkLogger.LOG.begin(TAG).writeString("<- MediaEncrypt(").writeText(Long.toHexString(handle)).writeString(")").end();
    }


    public MediaEncryptCompleteResult complete() {
        SdkLogger.LOG.begin(TAG).writeString("-> complete(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // Fresh empty buffer for the final step's output. Whatever it holds after the native call
        // becomes the data of the complete result.
        ByteArrayOutputStream mbsFinal = new ByteArrayOutputStream();

        int returnCode = sdk.finalMediaEncrypt(handle, mbsFinal);

        MediaEncryptCompleteFrame result = new MediaEncryptCompleteFrame(mbsFinal, returnCode);

        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- complete()");
        return result;
    }


    public StatusCode init() {
        SdkLogger.LOG.begin(TAG).writeString("-> init(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        int returnCode = sdk.initMediaEncrypt(handle);

        SdkLogger.LOG.begin(TAG).writeString("<- init()").end();
        // The native int code is turned into a StatusCode here rather than returned raw, so init's
        // result type matches the other wrappers' init methods.
        return StatusCode.requireFromCode(returnCode);
    }


    public MediaEncryptUpdateResult update(byte[] mbsClear) {
        SdkLogger.LOG.begin(TAG).writeString("-> update(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // A new buffer per call keeps one chunk's request bytes out of the next chunk's result.
        ByteArrayOutputStream mbsRequest = new ByteArrayOutputStream();


        // Each clear chunk produces request bytes in mbsRequest. MediaEncryptUpdateFrame pairs them with the
        // status code.
        int statusCode = sdk.updateMediaEncrypt(handle, mbsClear, mbsRequest);

        MediaEncryptUpdateFrame result = new MediaEncryptUpdateFrame(mbsRequest, statusCode);

        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- update()");
        return result;
    }


    /**
     * Releases the native object only when the garbage collector finalizes this wrapper. There is
     * no explicit way to free it sooner.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMediaEncrypt(handle);
    }
}
