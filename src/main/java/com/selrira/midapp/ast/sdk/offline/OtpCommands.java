/*
 * Entry points for OTP operations. Each public method first checks the session's state, and only
 * when it is UNINITIALIZED does it answer at once through the OtpListener with
 * StatusCode.INVALID_STATE, report UNEXPECTED_COMMAND_STATE_UNINITIALIZED to the AstSdkListener
 * and log the exchange. In any other state the request goes to SdkInterface and its result comes
 * back later through the listener. PIN buffers are zeroed with PasswordCommands.wipe on every
 * path.
 */
package com.selrira.midapp.ast.sdk.offline;

import app.dispatch2.LogHelper;
import app.dispatch2.SdkException;
import app.dispatch2.SdkLogger;
import app.dispatch2.SdkState;
import app.model.DialogResult;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;
import api.OtpListener;
import api.OtpRegistration;
import com.selrira.midapp.ast.sdk.parameter.ParameterChecks;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

public class OtpCommands implements OtpRegistration {
    /**
     * Uses the AstSdk class tag, so these log entries share the session's tag.
     */
    private static final String tag = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdkInterface;
    private final AstSdk session;
    private final AstSdkListener errorHandler;
    private final OtpListener callback;

    public OtpCommands(AstSdk astSdk, OtpListener otpListener, AstSdkListener errorHandler) {
        this.sdkInterface = new SdkInterface();
        this.session = astSdk;
        this.callback = otpListener;
        this.errorHandler = errorHandler;
    }

    /**
     * activationCode is forwarded as is and never wiped, unlike the PIN in providePin.
     */
    public void generateOtp(byte[] activationCode) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doGenerateOtp(...)");

            callback.onGenerateOtpEnd(StatusCode.INVALID_STATE, null);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onGenerateOtpEnd(AstStatus.INVALID_STATE, null)").end();
            return;
        }

        sdkInterface.doGenerateOtp(activationCode);
    }

    public void generateSecureSequence(byte[] secureActionData) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doGenerateSecureSequence(...)");

            callback.onGenerateSecureSequenceEnd(StatusCode.INVALID_STATE, null);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onGenerateSecureSequenceEnd(AstStatus.INVALID_STATE, null)").end();
            return;
        }

        sdkInterface.doGenerateSecureSequence(secureActionData);
    }

    public void getReSynchronizationData() {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doGetReSynchronizationData()");

            // No OTP or counter was produced, so the listener receives null and -1.
            callback.onGetReSynchronizationDataEnd(StatusCode.INVALID_STATE, null, -1);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onGetReSynchronizationDataEnd(AstStatus.INVALID_STATE, null, -1)").end();
            return;
        }

        sdkInterface.doGetReSynchronizationData();
    }

    /**
     * Three exits: uninitialized state, a DialogResult rejected by ParameterChecks, or forwarding;
     * pin is zeroed on each, so callers must not reuse the buffer afterwards.
     */
    public void providePin(DialogResult result, byte[] pin) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            SdkLogger.LOG.begin(tag).writeString("-> doProvidePin(").writeEnum(result).writeString(", ...)").end();

            PasswordCommands.wipe(pin);

            callback.onProvidePinEnd(StatusCode.INVALID_STATE, -1, 0);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onProvidePinEnd(AstStatus.INVALID_STATE, -1, 0)").end();
            return;
        }

        try {
            // Validation runs only after the state check, so an uninitialized session reports
            // INVALID_STATE even for a bad DialogResult.
            ParameterChecks.checkDialogResult(result);
        } catch (SdkException e) {
            SdkLogger.LOG.begin(tag).writeString("-> doProvidePin(").writeEnum(result).writeString(", ...)").end();
            PasswordCommands.wipe(pin);
            // The listener's status comes from the exception's error code, and the reported error
            // is its detail code rather than the uninitialized one.
            callback.onProvidePinEnd(e.getErrorCode(), -1, 0);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, e.getDetail().getCode());
            LogHelper.logMessage(SdkLogger.LOG, tag, "<- onProvidePinEnd(AstStatus.INVALID_STATE, -1, 0)");
            return;
        }

        // pin is zeroed as soon as doProvidePin returns, so anything that reads the buffer later
        // sees only zero bytes.
        sdkInterface.doProvidePin(result.getCode(), pin);
        PasswordCommands.wipe(pin);
    }
}
