/*
 * Uses reflection to replace the static sWebCoreHandler of android.webkit.WebViewCore with a
 * Handler of this class. The new handler runs on the same Looper and forwards every message to the
 * handler it replaced, except message code PROXY_CHANGED_MESSAGE, which is logged and dropped.
 * Installation only succeeds once some WebView has created that handler. Until then
 * installProxyWebCoreHandler returns false and can be called again. The installed wrapper and an
 * installed flag are kept in static fields, so later calls skip the reflection.
 */
package com.selrira.midapp.ast.sdk.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;

import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;

public class WebCoreHandlerProxy extends Handler {

    static final int PROXY_CHANGED_MESSAGE = 193;
    private static final String TAG = SdkLogger.classTag(WebCoreHandlerProxy.class);

    /**
     * Holds the installed wrapper; a null value forces the next install call to run the reflection
     * again.
     */
    public static Handler webCoreHandler = null;
    static boolean proxyInstalled = false;
    private Handler originalHandler;

    /**
     * Uses the original handler's Looper so that messages are handled on the same thread as
     * before.
     */
    public WebCoreHandlerProxy(Handler originalHandler, Looper looper) {
        super(looper);
        this.originalHandler = originalHandler;
    }

    public static void setProxyInstalled(boolean installed) {
        proxyInstalled = installed;
    }

    public static boolean isProxyInstalled() {
        return proxyInstalled;
    }

    public static boolean installProxyWebCoreHandler() {
        // Once the flag is set and the wrapper exists, the method returns true at once without
        // touching the field.
        if (!isProxyInstalled() || webCoreHandler == null) {
            Log.d("ProxyWebCoreHandler", "set new WebViewCoreHandler");
            try {
                Class clazz = Class.forName("android.webkit.WebViewCore");
                Field field = clazz.getDeclaredField("sWebCoreHandler");
                field.setAccessible(true);
                // For a static field the object argument to get and set is ignored, so passing the
                // Class works.
                Handler originalHandler = (Handler) field.get(clazz);
                if (originalHandler == null) { // no web view has started its core thread yet
                    return false;
                }
                webCoreHandler = new WebCoreHandlerProxy(originalHandler, originalHandler.getLooper());
                field.set(clazz, webCoreHandler);
                setProxyInstalled(true);
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                SdkLogger.LOG.begin(TAG)
                        .writeString("Error while setProxyWebCoreHandler")
                        .writeThrowable(e)
                        .end();
                return false;
            }
        }
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only this one message code is dropped; every other message goes to the original
        // handler's handleMessage.
        if (msg.what != PROXY_CHANGED_MESSAGE) {
            originalHandler.handleMessage(msg);
        } else {
            LogHelper.logMessage(SdkLogger.LOG, TAG, "PROXY_CHANGED, don't forward");
        }
    }

}
