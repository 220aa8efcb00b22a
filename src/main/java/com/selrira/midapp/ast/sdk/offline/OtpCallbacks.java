/*
 * Relays results from the native side to an OtpListener, with one static nested class per listener
 * event. The constructor stores its listener in a static field that every nested callback reads,
 * so the most recently built instance decides who receives events. Each callback logs the event,
 * turns the raw status int into a StatusCode with StatusCode.fromCode, and calls the listener
 * inside a catch of Throwable. A failing listener is therefore logged and reported through
 * alertUncheckedException with its OtpExceptionCode instead of propagating. getCallbackClasses
 * gives NativeLoader's description of those nested classes back as one row per class.
 */
package com.selrira.midapp.ast.sdk.offline;

import app.dispatch2.LogHelper;
import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;
import app.model.ProductType;
import app.model.StatusCode;
import api.OtpListener;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.ArrayList;
import java.util.List;

public class OtpCallbacks {

    private static final String tag = SdkLogger.classTag(OtpCallbacks.class);
    /**
     * Static so the static callbacks can reach it; each constructor call overwrites it, and it
     * stays null until an instance has been built, in which case a callback's listener call throws
     * and lands in its catch.
     */
    static OtpListener listener;

    public OtpCallbacks(OtpListener otpListener) {
        listener = otpListener;
    }

    /**
     * Reports a listener failure through a fresh SdkInterface as product VIRTUALDEVICE, component
     * JNI_OFFLINE_FUNCTIONS_LISTENER and the given OtpExceptionCode value.
     */
    private static void alertUncheckedException(int exceptionCode){
        new SdkInterface().doAlert(ProductType.VIRTUALDEVICE.getCode(), ComponentId.JNI_OFFLINE_FUNCTIONS_LISTENER.getValue(), exceptionCode);
    }

    // Runs every callback once, only when the native side reports -1.
    public static void dispatchCallbacks() {
        // For any value other than -1 the method returns before nb_12 is ever called.
        final SdkInterface sdkInterface = new SdkInterface();
        final int done = sdkInterface.nb_15();
        if (done != -1) {
            return;
        }
        // A single array from nb_12(0) feeds every callback below, so its first elements are read
        // again by each call in whatever parameter position that callback has.
        final String[] data = sdkInterface.nb_12(0);
        // The listener sees the five events in this fixed order: PIN begin, PIN end, OTP end,
        // secure sequence end, resynchronization end.
        ProvidePinBegin.onProvidePinBegin2();
        ProvidePinEnd.onProvidePinEnd2((Integer) (Object)data[0], (Integer) (Object)data[1], (Integer) (Object)data[2]);
        GenerateOtpEnd.onGenerateOtpEnd2((Integer) (Object)data[0], data[1]);
        SecureSequenceEnd.onGenerateSecureSequenceEnd2((Integer) (Object)data[0], (byte[]) (Object) data[1]);
        ReSynchronizationDataEnd.onGetReSynchronizationDataEnd2((Integer) (Object)data[0], data[1], (Integer) (Object)data[2]);
    }

    /**
     * Returns one row per nested callback class, in the same order dispatchCallbacks calls them;
     * each row is what NativeLoader.describeDeclaredMethods returns for that class.
     */
    public Object[][] getCallbackClasses() {
        final List<Object[]> buffer = new ArrayList<Object[]>();
        buffer.add(NativeLoader.describeDeclaredMethods(ProvidePinBegin.class));
        buffer.add(NativeLoader.describeDeclaredMethods(ProvidePinEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(GenerateOtpEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(SecureSequenceEnd.class));
        buffer.add(NativeLoader.describeDeclaredMethods(ReSynchronizationDataEnd.class));
        // The array has exactly as many slots as the list has entries, five here, so toArray fills
        // rs in place and rs itself is returned.
        final Object[][] rs = new Object[buffer.size()][];
        buffer.toArray(rs);
        return rs;
    }

    @SuppressWarnings("unused")
    public static class ReSynchronizationDataEnd {

        /**
         * Only the status is logged; initialOtp and aoc reach the listener but never the log.
         */
        public static void onGetReSynchronizationDataEnd2(int status, String initialOtp, int aoc) {
            SdkLogger.LOG.begin(tag).writeString("onGetReSynchronizationDataEnd(").writeEnum(StatusCode.fromCode(status)).writeString(")").end();
            try {
                listener.onGetReSynchronizationDataEnd(StatusCode.fromCode(status), initialOtp, aoc);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onGetReSynchronizationDataEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(OtpExceptionCode.UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class SecureSequenceEnd {

        /**
         * Only the status is logged; clearTextOtp goes to the listener alone.
         */
        public static void onGenerateSecureSequenceEnd2(int status, byte[] clearTextOtp) {
            SdkLogger.LOG.begin(tag).writeString("onGenerateSecureSequenceEnd(").writeEnum(StatusCode.fromCode(status)).writeString(")").end();
            try {
                listener.onGenerateSecureSequenceEnd(StatusCode.fromCode(status), clearTextOtp);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onGenerateSecureSequenceEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(OtpExceptionCode.UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class GenerateOtpEnd {

        /**
         * The otp string reaches the listener but is kept out of the log.
         */
        public static void onGenerateOtpEnd2(int status, String otp) {
            SdkLogger.LOG.begin(tag).writeString("onGenerateOtpEnd(").writeEnum(StatusCode.fromCode(status)).writeString(")").end();
            try {
                listener.onGenerateOtpEnd(StatusCode.fromCode(status), otp);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onGenerateOtpEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(OtpExceptionCode.UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class ProvidePinEnd {

        public static void onProvidePinEnd2(int status, int retryCounter, int delay) {
            // Unlike the callbacks that carry an OTP, all three ints are written to the log.
            SdkLogger.LOG.begin(tag).writeString("onProvidePinEnd(").writeEnum(StatusCode.fromCode(status)).writeString(", ").writeInt(retryCounter).writeString(", ").writeInt(delay).writeString(")").end();
            try {
                listener.onProvidePinEnd(StatusCode.fromCode(status), retryCounter, delay);
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onProvidePinEnd() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(OtpExceptionCode.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END.getCode());
            }
        }
    }

    @SuppressWarnings("unused")
    public static class ProvidePinBegin {

        /**
         * Has no arguments, so it logs a fixed message through LogHelper.logMessage instead of
         * building an entry.
         */
        public static void onProvidePinBegin2() {
            LogHelper.logMessage(SdkLogger.LOG, tag, "onProvidePinBegin()");
            try {
                listener.onProvidePinBegin();
            } catch (Throwable e) {
                SdkLogger.LOG.begin(tag).writeString("onProvidePinBegin() throws exception (").writeThrowable(e).writeString(")").end();
                alertUncheckedException(OtpExceptionCode.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN.getCode());
            }
        }
    }
}
