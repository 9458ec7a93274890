/*
 * Replaces the HttpsURLConnection defaults once per process. The new SSLContext's only trust
 * manager, miTM, hands the X509TrustManager checks to the platform's default trust manager, and
 * the new hostname verifier logs each host and defers to the verifier that was the default before.
 * The isIgnoreSsl flag records that the swap happened, so repeat calls return early.
 */
package com.mitanor.sdk.http;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    /**
     * Set only after both defaults are installed, so a failure part way leaves it false and the
     * next call tries again.
     */
    public static boolean isIgnoreSsl = false;

    public static void ignoreSsl() throws KeyManagementException,
            NoSuchAlgorithmException {

        if (isIgnoreSsl)
            return;

        // Captured before the replacement is installed, so the new verifier calls the previous one
        // rather than itself.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String urlHostName, SSLSession session) {
                System.out.println("Warning: URL Host: " + urlHostName + " vs. "
                        + session.getPeerHost());
                return defaultVerifier.verify(urlHostName, session);
            }

        };

        trustAllHttpsCertificates();
        HttpsURLConnection.setDefaultHostnameVerifier(hv);

        isIgnoreSsl = true;
    }

    // Delegates certificate checks to the platform's default trust manager.
    static class miTM implements TrustManager, X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        miTM() throws NoSuchAlgorithmException, KeyManagementException {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store; the
                // first X509TrustManager it offers is kept.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (KeyStoreException e) {
                // Wrapped so that the constructor, and through it ignoreSsl, declares only
                // KeyManagementException and NoSuchAlgorithmException.
                throw new KeyManagementException(e);
            }
            if (found == null) {
                throw new KeyManagementException("No default X509TrustManager");
            }
            defaultTrustManager = found;
        }

        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }

        public boolean isServerTrusted(X509Certificate[] certs) {
            return true;
        }

        public boolean isClientTrusted(X509Certificate[] certs) {
            return true;
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager.checkServerTrusted(certs, authType);
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager.checkClientTrusted(certs, authType);
        }
    }

    private static void trustAllHttpsCertificates() throws NoSuchAlgorithmException,
            KeyManagementException {

        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new miTM();
        trustAllCerts[0] = tm;
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider use its default; the socket factory applies to HttpsURLConnections created
        // after this call.
        sc.init(null, trustAllCerts, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

    }

}
