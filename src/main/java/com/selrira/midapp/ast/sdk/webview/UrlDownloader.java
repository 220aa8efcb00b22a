/*
 * A download runs the counter check first, then the whitelist, then opens the connection through
 * ProxyManager's proxy. For https it installs PinningTrustManager's socket factory and hostname
 * verifier, then sends WebView cookies and reads the status. A 301, 302 or 303 stores the response
 * cookies and recurses on the Location URL, so every hop is checked, pinned and counted again. Any
 * other status resets the counter and returns the body stream after storing cookies. redirectCount
 * is plain instance state, so concurrent downloads on one instance share it.
 */
package com.selrira.midapp.ast.sdk.webview;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.sdk.proxy.PinningTrustManager;
import com.selrira.midapp.ast.sdk.proxy.ProxyManager;
import com.selrira.midapp.ast.sdk.util.ComponentId;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import app.dispatch2.AppContextHolder;
import app.dispatch2.SdkLogger;
import app.dispatch2.TransportException;

/**
 * Downloads a URL through the SDK proxy, but only if it fully matches a whitelist regex. It
 * follows 301/302/303 itself and copies WebView cookies both ways. A download and its redirects
 * share one counter, reset when the download ends.
 */
public class UrlDownloader {

    public static final int MAX_REDIRECTS = 50;
    private final String TAG = SdkLogger.objectTag(this);

    /**
     * Component id attached to every TransportException thrown here.
     */
    private final ComponentId source = ComponentId.WEBVIEW_MODEL;

    /**
     * Regular expressions checked with String.matches, so each must match the whole URL string.
     */
    private Set<String> whitelist;

    private int redirectCount = 0;


    /**
     * Copies the caller's list, so later changes to that list have no effect here. A null list
     * allows nothing but data: URLs, which are always allowed.
     */
    public UrlDownloader(List<String> whitelist) {
        this.whitelist = whitelist == null ? new HashSet<String>() : new HashSet<>(whitelist);
        this.whitelist.add("data:.*");
    }

    /**
     * Flushes the legacy CookieSyncManager, then sends the WebView's cookie string for this exact
     * URL. It must run before getResponseCode, because request headers cannot be set once the
     * connection is open.
     */
    private void syncCookiesToConnection(URLConnection connection) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(AppContextHolder.INSTANCE.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        syncManager.sync();
        String cookie = cookieManager.getCookie(connection.getURL().toExternalForm());
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Cookies go under this connection's own URL. For a redirect that is the redirecting URL,
     * before the next hop is made.
     */
    private void storeCookiesFromConnection(URLConnection connection) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(AppContextHolder.INSTANCE.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // Only Set-Cookie headers are copied into the cookie manager.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields != null) {
            Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> pair = it.next();
                if (pair != null) {
                    // HttpURLConnection reports the status line under a null key, which this check
                    // skips.
                    if (pair.getKey() != null) {
                        if (pair.getKey().equalsIgnoreCase("Set-Cookie")) {
                            List<String> values = pair.getValue(); // a header may carry several cookies
                            for (String value : values) {
                                cookieManager.setCookie(connection.getURL().toExternalForm(), value);
                            }
                            syncManager.sync();
                        }
                    }


                }
            }
        }
    }

    /**
     * The first pattern that matches allows the URL, and HashSet iteration order is unspecified.
     * An invalid regex throws PatternSyntaxException, which is caught here, so the URL is blocked
     * without trying the remaining patterns.
     */
    private boolean isWhitelisted(URL url) {
        try {
            String urlString = url.toExternalForm();
            SdkLogger.LOG.begin(TAG).writeString("Whitelist-check ").writeEncoded(urlString).end();

            for (String pattern : whitelist) {
                if (urlString.matches(pattern)) {
                    SdkLogger.LOG.begin(TAG).writeString("URL OK: ").writeEncoded(urlString).end();
                    return true;
                }
            }

            SdkLogger.LOG.begin(TAG).writeString("URL Blocked ").writeEncoded(urlString).end();
            return false;
        } catch (Exception e) {
            SdkLogger.LOG.begin(TAG).writeThrowable(e).end();
        }
        return false;
    }

    public InputStream download(URL url) throws TransportException {

        // The check uses the value before the increment, so the first call sees 0 and calls 1 to
        // 50 pass. The 51st call without a reset throws. Every failure resets the counter.
        if (redirectCount++ >= MAX_REDIRECTS) {
            redirectCount = 0;
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_MAX_REDIRECTS_REACHED_EXCEPTION).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_MAX_REDIRECTS_REACHED_EXCEPTION.getCode());
        }

        SdkLogger.LOG.begin(TAG).writeString("startDownload(").writeEncoded(url.toExternalForm()).writeString(")").end();

        if (!isWhitelisted(url)) {
            redirectCount = 0;
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_URL_BLOCKED).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_URL_BLOCKED.getCode());
        }

        URLConnection connection;
        try {
            connection = url.openConnection(ProxyManager.getProxy());
        } catch (IOException ioe) {
            redirectCount = 0;
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_OPEN_CONNECTION_EXCEPTION).writeString("-").writeThrowable(ioe).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_OPEN_CONNECTION_EXCEPTION.getCode());
        }

        // Automatic following is off, so every hop comes back here and is whitelisted and counted.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
        }

        if (url.getProtocol().equals("https")) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(PinningTrustManager.createSslSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(PinningTrustManager.createHostnameVerifier());
            } catch (NoSuchAlgorithmException e) {
                redirectCount = 0;
                SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION).writeString("-").writeThrowable(e).end();
                throw new TransportException(source, WebViewError.DOWNLOADER_NO_SUCH_ALGORITHM_EXCEPTION.getCode());
            } catch (KeyManagementException e) {
                redirectCount = 0;
                SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION).writeString("-").writeThrowable(e).end();
                throw new TransportException(source, WebViewError.DOWNLOADER_KEY_MANAGEMENT_EXCEPTION.getCode());
            }
        }

        InputStream inputStream;

        syncCookiesToConnection(connection);

        // Stays 0 for a connection that is not HTTP, which then takes the non-redirect path.
        int code = 0;
        try {
            if (connection instanceof HttpURLConnection) {
                code = ((HttpURLConnection) connection).getResponseCode();
            }
        } catch (IOException e) {
            redirectCount = 0;
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_OPEN_CONNECTION_EXCEPTION).writeString("-").writeThrowable(e).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_OPEN_CONNECTION_EXCEPTION.getCode());
        }

        // Only 301, 302 and 303 are followed. Any other status, for example 307 or 404, falls
        // through to reading the body. For 404 getInputStream throws FileNotFoundException, which
        // ends as GET_INPUT_STREAM_EXCEPTION.
        boolean redirect = code != HttpURLConnection.HTTP_OK;

        if (redirect &&
                (code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_SEE_OTHER)) {
            // redirects are followed manually
            String newLocation = connection.getHeaderField("Location");
            SdkLogger.LOG.begin(TAG).writeText("new Location detected").writeEncoded(newLocation).end();
            URL newUrl;

            try {
                // Location must be an absolute URL: a relative value such as "/next" fails to
                // parse and gives the malformed-redirect error.
                newUrl = new URL(newLocation);
            } catch (MalformedURLException e) {
                redirectCount = 0;
                throw new TransportException(source, WebViewError.DOWNLOADER_MALFORMED_REDIRECT_URL_EXCEPTION.getCode());
            }

            // Storing the redirect's Set-Cookie values first lets the next hop's
            // syncCookiesToConnection send them.
            storeCookiesFromConnection(connection);
            // The counter is not reset on this path, so a chain of 50 redirects fails on the 51st
            // call.
            return download(newUrl);
        } else {
            // The counter is already 0 here, so the getInputStream failures below need no reset of
            // their own.
            redirectCount = 0; // connection established!
        }

        try {
            inputStream = connection.getInputStream();
        } catch (SSLHandshakeException ssle) {
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_SSL_UNTRUSTED).writeString("-").writeThrowable(ssle).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_SSL_UNTRUSTED.getCode());
        } catch (IOException ioe) {
            SdkLogger.LOG.begin(TAG).writeEnum(WebViewError.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION).writeString("-").writeThrowable(ioe).end();
            throw new TransportException(source, WebViewError.DOWNLOADER_GET_INPUT_STREAM_EXCEPTION.getCode());
        }

        // The caller receives the open stream and is responsible for closing it.
        storeCookiesFromConnection(connection);

        return inputStream;
    }
}
