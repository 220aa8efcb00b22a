/*
 * Relays keystorage password results from the native side to a PasswordListener, in the same shape
 * as OtpCallbacks. The constructor writes its listener to a static field that every static nested
 * callback reads, so the last instance built wins. Each callback logs, turns the status int into a
 * StatusCode, and calls the listener inside a catch of Throwable. Any failure is logged and sent
 * as an alert tagged with the keystorage listener component and its PasswordExceptionCode, so it
 * never escapes to the caller. getCallbackClasses describes the nested classes for NativeLoader.
 */
package com.selrira.midapp.ast.sdk.offline;

import app.dispatch2.LogHelper;
import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;
import app.model.ProductType;
import app.model.StatusCode;
import api.PasswordListener;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.ArrayList;
import java.util.List;

public class PasswordCallbacks {

    private static final String tag = SdkLogger.classTag(PasswordCallbacks.class);
    /**
     * Shared by all nested callbacks and replaced by each constructor call; while it is null every
     * listener call throws and ends in that callback's catch.
     */
    static PasswordListener listener;

    public PasswordCallbacks(PasswordListener passwordListener) {
        listener = passwordListener;
    }

    /**
     * Same alert path as the OTP callbacks, but with component JNI_KEYSTORAGE_LISTENER, so the two
     * PasswordExceptionCode and OtpExceptionCode ranges, both 1 to 5, are told apart by component.
     */
    private static void alertUncheckedException(int exceptionCode){
        new SdkInterface().doAlert(ProductType.VIRTUALDEVICE.getCode(), ComponentId.JNI_KEYSTORAGE_LISTENER.getValue(), exceptionCode);
    }

    // Runs every callback once, only when the native side reports -1.
    public static void dispatchCallbacks() {
        final SdkInterface sdkInterface = new SdkInterface();
        // Any value other than -1 ends the call before nb_12 is reached.
        final int done = sdkInterface.nb_15();
        if (done != -1) {
            return;
        }
        // The same array is passed to all five callbacks, each reading as many leading elements as
        // it has parameters.
        final String[] data = sdkInterface.nb_12(0);
        // Fixed order: password not set, keystorage opened, password set, password changed,
        // password reset.
        PasswordIsNotSet.onPasswordIsNotSet2();
        OpenKeystorageEnd.onOpenKeystorageEnd2((Integer) (Object) data[0], (Integer) (Object) data[1], (Integer) (Object) data[2]);
        SetPasswordEnd.onSetPasswordEnd2((Integer) (Object) data[0]);
        ChangePasswordEnd.onChangePasswordEnd2((Integer) (Object) data[0], (Integer) (Object) data[1], (Integer) (Object) data[2]);
        ResetPasswordEnd.onResetPasswordEnd2((Integer) (Object) data[0]);
    }

    /**
     * Rows follow the order of dispatchCallbacks, one per nested class, each taken from
     * NativeLoader.describeDeclaredMethods.
     */
    public Object[][] getCallbackClasses() {
        final List<Object[]> buffer = new ArrayList<Object[]>();
        buffer.add(NativeLoader.describeDeclaredMethods(PasswordIsNotSet.class));
        buffer.add(NativeLoader.describeDeclaredMethods(OpenKeystorageEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(SetPasswordEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(ChangePasswordEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(ResetPasswordEnd.class));
        // Exactly as many slots as entries, so toArray fills rs itself.
        final Object[][] rs = new Object[buffer.size()][];
        buffer.toArray(rs);
        return rs;
    }

    @SuppressWarnings("unused")
    public static class ResetPasswordEnd {

        public static void onResetPasswordEnd2(int status) {
            // Only a status exists for this event, so the log line holds just that.
            SdkLogger.LOG.begin(tag).writeString("onResetPasswordEnd(").writeEnum(StatusCode.fromCode(status)).writeString(")").end();
            try {
                listener.onResetPasswordEnd(StatusCode.fromCode(status));
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onResetPasswordEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(PasswordExceptionCode.UNCHECKED_EXCEPTION_ON_RESET_PASSWORD_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class ChangePasswordEnd {

        public static void onChangePasswordEnd2(int status, int retryCounter, int delay) {
            // Retry counter and delay are logged next to the status; no password data passes
            // through this callback.
            SdkLogger.LOG.begin(tag).writeString("onChangePasswordEnd(").writeEnum(StatusCode.fromCode(status)).writeString(", ").writeInt(retryCounter).writeString(", ").writeInt(delay).writeString(")").end();
            try {
                listener.onChangePasswordEnd(StatusCode.fromCode(status), retryCounter, delay);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onChangePasswordEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(PasswordExceptionCode.UNCHECKED_EXCEPTION_ON_CHANGE_PASSWORD_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class SetPasswordEnd {

        public static void onSetPasswordEnd2(int status) {
            SdkLogger.LOG.begin(tag).writeString("onSetPasswordEnd(").writeEnum(StatusCode.fromCode(status)).writeString(")").end();
            try {
                listener.onSetPasswordEnd(StatusCode.fromCode(status));
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onSetPasswordEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(PasswordExceptionCode.UNCHECKED_EXCEPTION_ON_SET_PASSWORD_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class OpenKeystorageEnd {

        public static void onOpenKeystorageEnd2(int status, int retryCounter, int delay) {
            SdkLogger.LOG.begin(tag).writeString("onOpenKeystorageEnd(").writeEnum(StatusCode.fromCode(status)).writeString(", ").writeInt(retryCounter).writeString(", ").writeInt(delay).writeString(")").end();
            try {
                listener.onOpenKeystorageEnd(StatusCode.fromCode(status), retryCounter, delay);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onOpenKeystorageEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(PasswordExceptionCode.UNCHECKED_EXCEPTION_ON_OPEN_KEYSTORAGE_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class PasswordIsNotSet {

        public static void onPasswordIsNotSet2() {
            // No arguments, so a fixed message is logged through LogHelper.logMessage.
            LogHelper.logMessage(SdkLogger.LOG, tag, "onPasswordIsNotSet()");
            try {
                listener.onPasswordIsNotSet();
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onPasswordIsNotSet() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(PasswordExceptionCode.UNCHECKED_EXCEPTION_ON_PASSWORD_IS_NOT_SET.getCode());
            }
        }

    }
}
