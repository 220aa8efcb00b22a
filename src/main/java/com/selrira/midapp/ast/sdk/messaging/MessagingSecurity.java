/*
 * Wraps one native message-security object, created in the constructor, that decrypts, encrypts,
 * signs and verifies whole messages. Each method creates fresh empty output buffers, passes them
 * with the handle to SdkInterface, and wraps the filled buffers and the return code in a result
 * frame. The four frames are DecryptFrame, ByteArrayMessage, ByteArrayReport and VerifyFrame, each
 * matching its declared result type. Every call logs its entry with the handle and its exit with
 * the result's text, and finalize destroys the native object.
 */
package com.selrira.midapp.ast.sdk.messaging;

import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.dispatch2.ByteArrayMessage;
import app.dispatch2.ByteArrayReport;
import app.dispatch2.DecryptFrame;
import app.dispatch2.SdkLogger;
import app.dispatch2.VerifyFrame;

import result.DecryptResult;
import result.EncryptResult;
import result.SignResult;
import result.VerifyResult;

public class MessagingSecurity {

    private static final String TAG = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdk = new SdkInterface();
    /**
     * Handle to the native object. Every method passes it unchanged, and only finalize destroys
     * it.
     */
    private long handle;

    public MessagingSecurity() {
        SdkLogger.LOG.begin(TAG).writeString("-> MessagingSecurity()").end();
        this.handle = sdk.createNewMessageSecurity();
        SdkLogger.LOG.begin(TAG).writeString("<- MessagingSecurity(").writeText(Long.toHexString(handle)).writeString(")").end();
    }

    public DecryptResult decrypt(byte[] binaryMessage) {
        SdkLogger.LOG.begin(TAG).writeString("-> decrypt(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        ByteArrayOutputStream returnData = new ByteArrayOutputStream();

        // Decrypted output is written into returnData. DecryptFrame pairs it with the status code.
        int returnCode = sdk.decrypt(handle, binaryMessage, returnData);

        DecryptFrame result = new DecryptFrame(returnData, returnCode);

        // Logs result.toString(), so whatever that frame prints about the decrypted data ends up
        // in the log.
        SdkLogger.LOG.begin(TAG).writeString("<- decrypt(").writeText(result.toString()).writeString(")").end();
        return result;
    }

    public EncryptResult encrypt(byte[] clearMessage, List<byte[]> recipientCertList) {
        SdkLogger.LOG.begin(TAG).writeString("-> encrypt(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // Stays null when no recipient list is given, so the native call then receives null
        // instead of an array.
        Object[] encryptRecipients = null;

        if (recipientCertList != null) {
            // Flattens the list for the native call. For example, a list of two certificates
            // becomes an Object[] of length two, each element the byte[] of one certificate.
            encryptRecipients = recipientCertList.toArray();
        }

        ByteArrayOutputStream returnData = new ByteArrayOutputStream();

        int returnCode = sdk.encrypt(handle, clearMessage, encryptRecipients, returnData);

        // ByteArrayMessage serves as the EncryptResult, pairing the encrypted bytes with the code.
        ByteArrayMessage result = new ByteArrayMessage(returnData, returnCode);

        SdkLogger.LOG.begin(TAG).writeString("<- encrypt(").writeText(result.toString()).writeString(")").end();
        return result;
    }

    public SignResult sign(byte[] plain) {
        SdkLogger.LOG.begin(TAG).writeString("-> sign(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        // Sign fills only this one buffer, unlike verify, which also returns a certificate.
        ByteArrayOutputStream returnData = new ByteArrayOutputStream();

        int returnCode = sdk.sign(handle, plain, returnData);

        // ByteArrayReport serves as the SignResult, pairing the signed bytes with the code.
        ByteArrayReport result = new ByteArrayReport(returnData, returnCode);

        SdkLogger.LOG.begin(TAG).writeString("<- sign(").writeText(result.toString()).writeString(")").end();
        return result;
    }


    public VerifyResult verify(byte[] signedMessage) {
        SdkLogger.LOG.begin(TAG).writeString("-> verify(").writeText(Long.toHexString(handle)).writeString(",...)").end();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteArrayOutputStream cert = new ByteArrayOutputStream();

        // Verify fills two outputs, the recovered data and the signer certificate.
        // VerifyFrame keeps both alongside the code.
        int returnCode = sdk.verify(
                handle,
                signedMessage,
                data,
                cert);

        VerifyFrame result = new VerifyFrame(data, cert, returnCode);

        SdkLogger.LOG.begin(TAG).writeString("<- verify(").writeText(result.toString()).writeString(")").end();
        return result;
    }


    /**
     * Releases the native object only at finalization. There is no explicit close, so the handle
     * lives as long as the wrapper stays reachable.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sdk.destroyMessageSecurity(handle);
    }
}
