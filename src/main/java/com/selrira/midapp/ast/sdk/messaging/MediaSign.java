/*
 * Feeds data in pieces to a native media-sign object held by one handle. init starts the operation
 * and update passes each piece of signed data, and both return only a StatusCode. complete gathers
 * the native output into a ReplyFrame, which is the MediaSignCompleteResult handed back. Entry and
 * exit are logged with the handle in hex, and finalize destroys the native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import app.dispatch2.LogHelper;
import app.dispatch2.ReplyFrame;
import app.dispatch2.SdkLogger;

import app.model.StatusCode;

import result.MediaSignCompleteResult;

/**
 * Wraps one native media-sign object. init, update and complete forward to the native init,
 * update and final steps on one handle.
 */
public class MediaSign {

    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    /**
     * Created in the constructor and shared by init, update, complete and finalize. It is the only
     * link to the native state.
     */
    private long handle;


    public MediaSign() {
        SdkLogger.LOG.begin(TAG).writeString("-> MediaSign()").end();
        this.handle = sdk.createNewMediaSign();
        SdkLogger.LOG.begin(TAG).writeString("<- MediaSign(").writeText(Long.toHexString(handle)).writeString(")").end();
    }


    public MediaSignCompleteResult complete() {
        SdkLogger.LOG.begin(TAG).writeString("-> complete(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // Empty until finalMediaSign writes to it. ReplyFrame then wraps the stream and the code
        // together.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Only the final step yields output bytes. update returns just a status code.
        int resultCode = sdk.finalMediaSign(handle, outputStream);

        ReplyFrame result = new ReplyFrame(outputStream, resultCode);

        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- complete()");
        return result;
    }


    public StatusCode init() {
        SdkLogger.LOG.begin(TAG).writeString("-> init(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        int resultCode = sdk.initMediaSign(handle);

        SdkLogger.LOG.begin(TAG).writeString("<- init()").end();
        return StatusCode.requireFromCode(resultCode);
    }


    public StatusCode update(byte[] mbsSignedData) {
        SdkLogger.LOG.begin(TAG).writeString("-> update(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // The piece is not kept on the Java side. Accumulated state lives in the native object
        // behind the handle.
        int returnCode = sdk.updateMediaSign(handle, mbsSignedData);

        SdkLogger.LOG.begin(TAG).writeString("<- update()").end();
        return StatusCode.requireFromCode(returnCode);
    }


    /**
     * Destroys the native object when the wrapper is finalized. Nothing else here frees it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMediaSign(handle);
    }
}
