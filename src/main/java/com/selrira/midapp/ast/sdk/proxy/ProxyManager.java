package com.selrira.midapp.ast.sdk.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;
import com.selrira.midapp.ast.sdk.util.ByteUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Objects;

import app.dispatch2.ConfigStorage;
import app.dispatch2.LogHelper;
import app.dispatch2.NewStringBuilder;
import app.dispatch2.SdkLogger;

public class ProxyManager {

    private static final ProxyChangeReceiver proxyChangeReceiver = new ProxyChangeReceiver();
    private static final String TAG = SdkLogger.classTag(ProxyManager.class);
    /**
     * Set on the first attach and never cleared, so the receiver is registered once no matter how
     * many WebViews attach.
     */
    private static boolean registered = false;
    /**
     * Null until attach or getProxy first runs reloadProxy.
     */
    private static Proxy proxy;
    private static final SdkInterface sdkInterface = new SdkInterface();

    public synchronized static void attach(WebView webView) {
        // Runs on every attach, even when already registered, so each attach can yield a new port.
        reloadProxy();
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PROXY_CHANGE");
            // Registering on the application context ties the receiver to the app rather than to
            // the context of one view.
            Context appContext = webView.getContext().getApplicationContext();
            appContext.registerReceiver(proxyChangeReceiver, filter);
            registered = true;
        }

        sdkInterface.nb_19(webView);
    }

    public synchronized static boolean isKnownDomain(String domain) {
        try {
            // Expects a full URL; only its host part is passed to nb_18.
            String h = new URL(domain).getHost();
            SdkLogger.LOG.begin(TAG)
                    .writeString("Check for knownDomain: ")
                    .writeText(h)
                    .end();
            return sdkInterface.nb_18(h);
        } catch (MalformedURLException e) {
            SdkLogger.LOG.begin(TAG)
                    .writeString("failed to check knownDomain:")
                    .writeText(domain)
                    .writeThrowable(e)
                    .writeString("WARNING: this will be ignored!")
                    .end();
            // A malformed URL is logged and then counted as a known domain.
            return true;
        }
    }

    public synchronized static Proxy getProxy() {
        // The proxy is built lazily when getProxy runs before any attach.
        if (proxy == null) {
            reloadProxy();
        }
        return proxy;
    }

    public synchronized static void releaseWebView(WebView webView) {
        sdkInterface.nb_20(webView);
    }

    public synchronized static byte[] getPublicKey() {
        return sdkInterface.getProxyPublicKey();
    }

    public synchronized static void refreshProxy() {
        sdkInterface.nb_22();
    }

    private synchronized static void reloadProxy() {
        byte[] trustedCerts;
        try {
            trustedCerts = ByteUtils.appendNullTerminator(ConfigStorage.INSTANCE.getTrustedCerts());
        } catch (IOException e) {
            LogHelper.logMessage(SdkLogger.LOG, TAG,"failed to read trusted_certs.pem, use empty certificate list.");
            // When the certificate file cannot be read, nb_17 receives a single zero byte,
            // matching the log's "empty certificate list".
            trustedCerts = new byte[1];
        }
        int port = sdkInterface.nb_17(trustedCerts);
        // The proxy is always on the loopback address, so only the port returned by nb_17 varies.
        proxy = new Proxy(
                Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", port));
    }

    private static class ProxyChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before refreshing, even though the filter already limits
            // it to proxy changes.
            if (Objects.equals(intent.getAction(), "android.intent.action.PROXY_CHANGE")) {
                // getExtras may be null; the proxy info is only logged and does not affect the
                // refresh.
                Object proxyInfo = intent.getExtras() == null ? null : intent.getExtras().get("android.intent.extra.PROXY_INFO");
                if (proxyInfo != null) {
                    SdkLogger.LOG.begin(TAG)
                            .writeString(NewStringBuilder.newBuilder("PROXY_CHANGE_ACTION")
                                    .append(intent.toString())
                                    .append(" : ")
                                    .append(proxyInfo.toString())
                                    .toString()).end();
                }
                // refreshProxy takes the class lock, so it runs serialized with attach, getProxy
                // and the other calls.
                refreshProxy();
            }
        }
    }
}
