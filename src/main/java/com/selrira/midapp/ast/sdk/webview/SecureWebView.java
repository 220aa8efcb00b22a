/*
 * Wraps an Android WebView whose navigation goes through a whitelist-filtering client and whose
 * traffic is bound to the SDK proxy. The constructor must run first: it extends the allowed
 * patterns, builds the view and client, restricts settings and attaches the proxy. Loading reports
 * problems as numeric codes instead of throwing. The setters forward to the client, and
 * reportUrlBlocked relays blocked URLs to the listener.
 */
package com.selrira.midapp.ast.sdk.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selrira.midapp.ast.sdk.proxy.ProxyManager;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.dispatch2.SdkLogger;
import app.model.ErrorType;
import browser.listeners.AstSdkListener;
import browser.listeners.WebViewEventListener;

public class SecureWebView {

    private final String TAG = SdkLogger.objectTag(this);

    /**
     * Returned by loadUrlWithLocale on success. A failure returns a WebViewError code instead.
     */
    private static final int OK_CODE = 0;

    WebView webView;
    WhitelistWebViewClient client;
    private AstSdkListener errorReporter;

    public SecureWebView(Activity launcher, Set<String> whitelistPattern, AstSdkListener errorReporter, WebViewEventListener listener)
            throws UnrecoverableKeyException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, ClassNotFoundException, IllegalAccessException {
        this.errorReporter = errorReporter;

        // The caller's set is changed in place, so it must be mutable. An unmodifiable set throws
        // UnsupportedOperationException here.
        whitelistPattern.add("data:.*"); // allow data urls...
        whitelistPattern.add("file:///android_asset/webkit/android-weberror.png"); // WebView's built-in error image
        whitelistPattern.add("about:blank");   // allow the "about:blank" url

        webView = new WebView(launcher);

        client = new WhitelistWebViewClient(this, whitelistPattern);
        client.setEventListener(listener);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        String userAgent = webSettings.getUserAgentString();
        // Keeps the default user agent and appends a marker token after a space.
        webSettings.setUserAgentString(userAgent + " KOBILAST/2");

        webView.setWebViewClient(client);
        ProxyManager.attach(webView);
    }

    public int loadUrl(String url) {
        return loadUrlWithLocale(url, null);
    }

    /**
     * A null url reloads the current page instead of loading one. A non-null locale goes out as
     * the Accept-Language header. Any exception, including one from focusing, is logged and turned
     * into the LOAD_URL_EXCEPTION code.
     */
    public int loadUrlWithLocale(String url, String locale) {
        int result = OK_CODE;

        try {
            SdkLogger.LOG.begin(TAG).writeString("loadUrl ").writeEncoded(url).writeString(" locale ").writeText(locale).end();

            if (url != null) {
                if (locale != null) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", locale);
                    webView.loadUrl(url, headers);
                } else {
                    webView.loadUrl(url);
                }
            } else {
                webView.reload();
            }

            // Uses requestFocus when the view can take focus in touch mode, and
            // requestFocusFromTouch otherwise. The outcome is only logged and never changes the
            // result.
            boolean gotFocus = webView.isFocusableInTouchMode() ? webView.requestFocus() : webView.requestFocusFromTouch();
            SdkLogger.LOG.begin(TAG).writeString("gotFocus: ").writeBoolean(gotFocus).end();
        } catch (Exception e) {
            WebViewError error = WebViewError.LOAD_URL_EXCEPTION;
            SdkLogger.LOG.begin(TAG).writeText(error.toString()).writeThrowable(e).end();
            result = error.getCode();
        }

        return result;
    }

    /**
     * Unbinds the view from the proxy before clearing its cache. The true argument also removes
     * on-disk cache files.
     */
    public void destroy() {
        if (webView != null) {
            ProxyManager.releaseWebView(webView);
            webView.clearCache(true);
        }
    }

    public void setErrorPage(String errorPage) {
        client.setErrorPage(errorPage);
    }

    public void setContext(Context context) {
        client.setContext(context);
    }

    public void reportUrlBlocked(String url, ErrorType errorType) {
        errorReporter.onUrlBlocked(url, errorType);
    }

    public WebView getWebView() {
        return webView;
    }

    public void setOrigin(String origin) {
        client.setOrigin(origin);
    }
}
