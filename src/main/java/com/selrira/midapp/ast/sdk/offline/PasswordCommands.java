/*
 * Entry points for keystorage password operations, built like OtpCommands. When the session state
 * is UNINITIALIZED, each method wipes its password buffers, tells the PasswordListener
 * INVALID_STATE, reports UNEXPECTED_COMMAND_STATE_UNINITIALIZED to the AstSdkListener and returns.
 * Otherwise it hands the buffers to SdkInterface and wipes them once that call returns. Results of
 * forwarded calls arrive later through PasswordCallbacks.
 */
package com.selrira.midapp.ast.sdk.offline;

import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;
import app.dispatch2.SdkState;
import app.model.ProductType;
import app.model.StatusCode;
import browser.listeners.AstSdkListener;
import api.PasswordListener;
import api.PasswordRegistration;
import com.selrira.midapp.ast.sdk.sdkapi.AstSdk;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.Arrays;

public class PasswordCommands implements PasswordRegistration {
    private static final String tag = SdkLogger.classTag(AstSdk.class);
    private final SdkInterface sdkInterface;
    private final AstSdk session;
    /**
     * Package-private and not final, unlike sdkInterface and session, so other code in this
     * package can read or replace them after construction.
     */
    AstSdkListener errorHandler;
    PasswordListener callback;

    public PasswordCommands(AstSdk astSdk, PasswordListener passwordListener, AstSdkListener errorHandler) {
        this.sdkInterface = new SdkInterface();
        this.session = astSdk;
        this.callback = passwordListener;
        this.errorHandler = errorHandler;
    }

    /**
     * Overwrites every byte of buffer with zero in place and does nothing for null; OtpCommands
     * calls it too for PIN buffers.
     */
    protected static void wipe(byte[] buffer) {
        if (buffer != null) {
            Arrays.fill(buffer, (byte) 0);
        }
    }

    /**
     * Both buffers are wiped on either path, even when nothing was sent because the session is
     * uninitialized.
     */
    public void changePassword(byte[] oldPassword, byte[] newPassword) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doChangePassword(...)");

            wipe(oldPassword);
            wipe(newPassword);

            callback.onChangePasswordEnd(StatusCode.INVALID_STATE, -1, 0);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onChangePasswordEnd(AstStatus.INVALID_STATE, -1, 0)").end();
            return;
        }

        // Wiping follows only after doChangePassword returns, so the native call must have read
        // both buffers by then; anything keeping them later sees zeros.
        sdkInterface.doChangePassword(oldPassword, newPassword);
        wipe(oldPassword);
        wipe(newPassword);
    }

    public void openKeystorage(byte[] keyStoragePassword) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doOpenKeystorage(...)");

            wipe(keyStoragePassword);

            callback.onOpenKeystorageEnd(StatusCode.INVALID_STATE, -1, 0);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onOpenKeystorageEnd(AstStatus.INVALID_STATE, -1, 0)").end();
            return;
        }

        sdkInterface.doOpenKeystorage(keyStoragePassword);
        wipe(keyStoragePassword);
    }

    public void resetPassword(byte[] oldPassword) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doResetPassword(...)");

            wipe(oldPassword);

            // Reset and set replies carry only a status, so this failure reply has no counter or
            // delay.
            callback.onResetPasswordEnd(StatusCode.INVALID_STATE);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onResetPasswordEnd(AstStatus.INVALID_STATE)").end();
            return;
        }

        sdkInterface.doResetPassword(oldPassword);
        wipe(oldPassword);
    }

    public void setPassword(byte[] newPassword) {
        if (session.getState() == SdkState.UNINITIALIZED) {
            LogHelper.logMessage(SdkLogger.LOG, tag, "-> doSetPassword(...)");

            wipe(newPassword);

            callback.onSetPasswordEnd(StatusCode.INVALID_STATE);
            errorHandler.reportError(ProductType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            SdkLogger.LOG.begin(tag).writeString("<- onSetPasswordEnd(AstStatus.INVALID_STATE)").end();
            return;
        }

        sdkInterface.doSetPassword(newPassword);
        wipe(newPassword);
    }

}
