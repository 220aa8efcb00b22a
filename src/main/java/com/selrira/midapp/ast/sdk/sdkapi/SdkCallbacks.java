/*
 * Provides Java callbacks described for NativeLoader and clears shared cookies when asked to.
 * getCallbackClasses returns one method description per callback class, built by
 * NativeLoader.describeDeclaredMethods; at present that is only SharedCookieCleaner.
 * clearSharedCookiesIfNeeded asks a new SdkInterface whether clearing is due and, if so, passes
 * the first element of the nb_12 result to the cleaner. Any failure during clearing is logged and
 * reported through doAlert with the VIRTUALDEVICE product code and the JNI_JAVA_WRAPPER component
 * id.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import com.selrira.midapp.ast.sdk.astchannel.AstConnection;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.util.ArrayList;

import app.dispatch2.NativeLoader;
import app.dispatch2.SdkLogger;

import app.model.ProductType;

public class SdkCallbacks {
    private static final String TAG = SdkLogger.classTag(SdkCallbacks.class);

    private static void reportUncheckedException(int errorCode) {
        new SdkInterface().doAlert(ProductType.VIRTUALDEVICE.getCode(),
                ComponentId.JNI_JAVA_WRAPPER.getValue(),
                errorCode);
    }

    public static Object[][] getCallbackClasses() {
        ArrayList<Object[]> callbackClasses = new ArrayList<>();
        callbackClasses.add(NativeLoader.describeDeclaredMethods(SharedCookieCleaner.class));
        Object[][] result = new Object[callbackClasses.size()][];
        // The array is presized to the list length, so toArray fills it in place and the outer
        // array has one row per class.
        callbackClasses.toArray(result);
        return result;
    }

    public static void clearSharedCookiesIfNeeded() {
        SdkInterface si = new SdkInterface();
        // Clearing proceeds only when nb_15 returns exactly -1; any other value returns without
        // clearing.
        if (si.nb_15() != -1) {
            return;
        }
        Object[] idArray = si.nb_12(0L);
        // The first element is cast to Integer and unboxed, so it must be a non-null Integer; the
        // cleaner does not use this id.
        SharedCookieCleaner.clearSharedCookies((Integer) idArray[0]);
    }

    public static class SharedCookieCleaner {
        public static void clearSharedCookies(int requestId) {
            try {
                AstConnection.clearAllCookies();
            } catch (Throwable t) {
                SdkLogger.LOG.begin(TAG)
                        .writeString("onClearSharedCookies() throws exception (")
                        .writeThrowable(t)
                        .writeString(")")
                        .end();
                reportUncheckedException(ClearCookiesErrorCode.UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES.getCode());
            }
        }
    }

}
