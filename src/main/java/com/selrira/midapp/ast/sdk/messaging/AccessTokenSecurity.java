/*
 * Wraps one native access-token object, created in the constructor and kept as a long handle.
 * generateAccessToken passes a request to the native side and returns the output bytes with the
 * return code in a TokenFrame. verifyAccessToken checks a grant and a token and returns only a
 * StatusCode. Each call logs its entry and exit with the handle in hex, and finalize destroys the
 * native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;
import app.dispatch2.TokenFrame;

import app.model.StatusCode;

import result.AccessTokenResult;

public class AccessTokenSecurity {

    /**
     * Uses AstSdk's tag rather than this class's own, so every wrapper in this package logs under
     * one shared tag.
     */
    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    /**
     * Set once in the constructor and passed unchanged to every native call, including the destroy
     * call in finalize.
     */
    private long handle;


    public AccessTokenSecurity() {
        SdkLogger.LOG.begin(TAG).writeString("-> AccessTokenSecurity()").end();
        this.handle = sdk.createNewAccessTokenSecurity();
        SdkLogger.LOG.begin(TAG).writeString("<- AccessTokenSecurity(").writeText(Long.toHexString(handle)).writeString(")").end();
    }

    public AccessTokenResult generateAccessToken(byte[] accessTokenRequestJson) {
        SdkLogger.LOG.begin(TAG).writeString("-> generateAccessToken(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        ByteArrayOutputStream messageToAS = new ByteArrayOutputStream();


        // messageToAS starts empty and is the native output sink. The frame is built from it only
        // after the call returns.
        int returnCode = sdk.generateAccessToken(handle, accessTokenRequestJson, messageToAS);

        TokenFrame result = new TokenFrame(messageToAS, returnCode);

        SdkLogger.LOG.begin(TAG).writeString("<- generateAccessToken(").writeText(result.toString()).writeString(")").end();
        return result;
    }


    public StatusCode verifyAccessToken(byte[] accessTokenGrantJson, byte[] accessToken) {
        SdkLogger.LOG.begin(TAG).writeString("-> verifyAccessToken(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        int statusCode = sdk.verifyAccessToken(handle, accessTokenGrantJson, accessToken);

        StatusCode result = StatusCode.requireFromCode(statusCode);

        SdkLogger.LOG.begin(TAG).writeString("<- verifyAccessToken(").writeText(result.toString()).writeString(")").end();
        return result;
    }


    /**
     * The native object is released only here, when the garbage collector finalizes this wrapper.
     * No other method frees it.
     */
    @Override
    protected void finalize() throws Throwable {
        LogHelper.logMessage(SdkLogger.LOG, TAG, "-> AccessTokenSecurity.finalize()");
        super.finalize();
        sdk.destroyAccessTokenSecurity(handle);
        LogHelper.logMessage(SdkLogger.LOG, TAG, "<- AccessTokenSecurity.finalize()");
    }
}
