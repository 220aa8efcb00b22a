package com.selrira.midapp.ast.sdk.webview;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrira.midapp.ast.sdk.proxy.ProxyManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Set;

import app.dispatch2.SdkLogger;
import app.model.ErrorType;
import browser.listeners.WebViewEventListener;

/**
 * Lets a SecureWebView load only URLs that fully match one of its whitelist patterns; a blocked URL and a
 * certificate other than the SDK proxy's are reported to the app's listener. A failed page shows the configured error page.
 */
public class WhitelistWebViewClient extends WebViewClient {

    private final String TAG = SdkLogger.objectTag(this);

    private final SecureWebView secureWebView;
    private final Set<String> whitelist;
    private WebViewEventListener eventListener;
    private Context context;
    private String origin;
    private String errorPage;

    public WhitelistWebViewClient(SecureWebView secureWebView, Set<String> whitelist) {
        this.secureWebView = secureWebView;
        this.whitelist = whitelist;
    }

    public void setEventListener(WebViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The base URL the error page is shown under. */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** HTML shown when a page fails to load; null shows the web view's own. */
    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        for (String pattern : whitelist) {
            if (url.matches(pattern)) {
                return false;
            }
        }
        SdkLogger.LOG.begin(TAG).writeString("URL Blocked ").writeEncoded(url).end();
        secureWebView.reportUrlBlocked(url, ErrorType.WHITE_LIST_ERROR);
        return true;
    }

    /** Only the SDK proxy's own certificate is accepted, and only for a domain the proxy knows. */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SdkLogger.LOG.begin(TAG).writeSslError(error).end();
        if (isProxyCertificate(error.getCertificate()) && ProxyManager.isKnownDomain(error.getUrl())) {
            handler.proceed();
        } else {
            handler.cancel();
            secureWebView.reportUrlBlocked(error.getUrl(), ErrorType.CERTIFICATE_ERROR);
        }
    }

    private static boolean isProxyCertificate(SslCertificate certificate) {
        byte[] encoded = certificate == null ? null : SslCertificate.saveState(certificate).getByteArray("x509-certificate");
        try {
            return encoded != null && Arrays.equals(ProxyManager.getPublicKey(), CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded)).getPublicKey().getEncoded());
        } catch (CertificateException e) {
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (errorPage != null && request.isForMainFrame()) {
            view.loadDataWithBaseURL(origin, errorPage, "text/html", "UTF-8", null);
        }
    }
}
