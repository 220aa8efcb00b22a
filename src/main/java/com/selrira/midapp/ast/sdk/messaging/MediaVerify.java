/*
 * Wraps one native media-verify object behind a handle created in the constructor. init sends
 * initial data, and verify sends a challenge response. Both return only a StatusCode. complete
 * returns the final step's output and code in a MediaVerifyFrame. Each call logs its entry with
 * the handle in hex, and finalize destroys the native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import app.dispatch2.MediaVerifyFrame;
import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;

import app.model.StatusCode;

import result.MediaVerifyCompleteResult;

public class MediaVerify {

    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    /**
     * Set once by createNewMediaVerify and passed to every native call on this object, including
     * destroy.
     */
    private long handle;


    public MediaVerify() {
        SdkLogger.LOG.begin(TAG).writeString("-> MediaVerify()").end();
        this.handle = sdk.createNewMediaVerify();
        SdkLogger.LOG.begin(TAG).writeString("<- MediaVerify(").writeText(Long.toHexString(handle)).writeString(")").end();
    }


    public MediaVerifyCompleteResult complete() {
        SdkLogger.LOG.begin(TAG).writeString("-> complete(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        ByteArrayOutputStream returnData = new ByteArrayOutputStream();

        // Data produced by the final step is collected in returnData and returned with the code in
        // a MediaVerifyFrame.
        int returnCode = sdk.finalMediaVerify(handle, returnData);

        MediaVerifyFrame result = new MediaVerifyFrame(returnData, returnCode);

        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- complete()");
        return result;
    }


    public StatusCode init(byte[] initData) {
        SdkLogger.LOG.begin(TAG).writeString("-> init(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // initData goes to the native init step as is. No copy or check is made here.
        int returnCode = sdk.initMediaVerify(handle, initData);

        SdkLogger.LOG.begin(TAG).writeString("<- init()").end();
        return StatusCode.requireFromCode(returnCode);
    }


    public StatusCode verify(byte[] mbsChallengeResponse) {
        SdkLogger.LOG.begin(TAG).writeString("-> verify(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // verify maps to the native update step, not a separate verify call, and returns only a
        // status code.
        int statusCode = sdk.updateMediaVerify(handle, mbsChallengeResponse);

        SdkLogger.LOG.begin(TAG).writeString("<- verify()").end();
        // Converts the native int to a StatusCode, as init does. complete instead keeps the raw
        // code inside its frame.
        return StatusCode.requireFromCode(statusCode);
    }


    /**
     * The native object is freed only here, when the garbage collector finalizes the wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMediaVerify(handle);
    }
}
