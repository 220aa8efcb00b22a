/*
 * Decides TLS trust for a server that must present a single certificate: the chain must hold
 * exactly one certificate whose serial number equals a fixed value and whose encoded public key
 * equals the bytes from ProxyManager.getPublicKey. createSslSocketFactory makes this class the
 * only trust manager of a TLS context. The verifier from createHostnameVerifier logs the host and
 * returns true for every name, so acceptance rests on the certificate test alone. Client
 * certificates are always refused. The public key is fetched from ProxyManager on every check, so
 * it follows whatever key is current there.
 */
package com.selrira.midapp.ast.sdk.proxy;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.dispatch2.LogHelper;
import app.dispatch2.SdkLogger;

public class PinningTrustManager implements X509TrustManager {

    private static final String TAG = SdkLogger.classTag(PinningTrustManager.class);

    /**
     * Compared by numeric value with compareTo, so the encoding of the serial in the certificate
     * does not matter.
     */
    final BigInteger expectedSerial = new BigInteger("11337252888665319974");

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                SdkLogger.LOG.begin(PinningTrustManager.TAG)
                        .writeString("PinningHostnameVerifier() accept: ")
                        .writeEncoded(hostname)
                        .end();
                return true;
            }
        };
    }

    public static SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source select the JSSE defaults, so no client key
        // material is offered.
        sslContext.init(null, new TrustManager[]{new PinningTrustManager()}, null);
        return sslContext.getSocketFactory();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        SdkLogger.LOG.begin(TAG)
                .writeString("checkClientTrusted: ")
                .writeText(authType)
                .writeString(" not supported.")
                .end();
        // Reached for every call, so any attempt at client authentication fails.
        throw new CertificateException("CLIENT_AUTH_NOT_SUPPORTED");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Every certificate is logged before the length test, including those in chains that are
        // then rejected.
        for (X509Certificate chainCert : chain) {
            SdkLogger.LOG.begin(TAG)
                    .writeString("checkServerTrusted for ")
                    .writeText(chainCert.toString())
                    .end();
        }
        // A chain with an intermediate or root appended is rejected even when its first
        // certificate would match.
        if (chain.length != 1) {
            SdkLogger.LOG.begin(TAG)
                    .writeString("checkServerTrusted for PinningProxy has not exactly one certificate in chain: ")
                    .writeInt(chain.length)
                    .end();
            throw new CertificateException("invalid chain length");
        }

        // Both the serial and the key must match; because of short-circuiting,
        // ProxyManager.getPublicKey, which locks the ProxyManager class, is only called when the
        // serial matches.
        boolean certMatch = chain[0].getSerialNumber().compareTo(expectedSerial) == 0
                && Arrays.equals(ProxyManager.getPublicKey(), chain[0].getPublicKey().getEncoded());
        if (!certMatch) {
            SdkLogger.LOG.begin(TAG)
                    .writeString("checkServerTrusted for PinningProxy failed for ")
                    .writeText(chain[0].toString())
                    .end();

            throw new CertificateException("invalid certificate");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        LogHelper.logMessage(SdkLogger.LOG, TAG, "getAcceptedIssuers");
        return null;
    }

}
