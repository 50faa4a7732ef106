/*
 * Builds a TLS SSLContext whose single trust manager first delegates server-chain checks to the
 * platform default trust manager. It then requires at least one certificate in the chain to pass
 * CertificateChecker's validity and issuer test. createSslContext installs the manager from
 * createTrustManagers and returns the context.
 */
package com.gallarix.auditsdk.loan.helper;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslContextFactory {

    /**
     * create X509TrustManager[] array
     * @return X509TrustManager[]
     */
    public static X509TrustManager[] createTrustManagers(){
        // The array holds exactly one anonymous manager.
        X509TrustManager[] x509TrustManagers = new X509TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                        //no need to implement.
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        boolean checkTrusted = false;
                        // A null chain is rejected with IllegalArgumentException rather than
                        // CertificateException. This happens before the platform check runs.
                        if (chain == null) {
                            throw new IllegalArgumentException("check server X509Certificate is null");
                        }
                        // the chain must first pass the platform trust store, then the issuer check
                        systemTrustManager().checkServerTrusted(chain, authType);
                        // One passing certificate anywhere in the chain is enough, whether it is
                        // the leaf, an intermediate or the root. For example, with the chain
                        // [leaf, "DigiCert" intermediate], the leaf may fail the issuer test while
                        // the intermediate passes, and the loop stops there.
                        for (X509Certificate cert : chain) {
                            if (CertificateChecker.isTrustedCertificate(cert)) {
                                checkTrusted = true;
                                break;
                            }
                        }
                        if (!checkTrusted) {
                            throw new CertificateException("check server X509Certificate is error");
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // An empty array is returned rather than the platform's issuer list.
                        return new X509Certificate[0];
                    }
                }
        };
        return x509TrustManagers;
    }

    /**
     * platform default X509TrustManager
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        // A new factory is built on every call, and each server check gets one.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is returned; any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // This is reached only when the factory offers no X509TrustManager.
        throw new CertificateException("no system X509TrustManager");
    }

    /**
     * create sslcontext for SSL
     * @return SSLContext's instance
     */
    public static SSLContext createSslContext(){
        // If getting or initialising TLS throws, only the stack trace is printed. If getInstance
        // fails, null is returned, so callers must handle a null result.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is presented.
            sslContext.init(null, createTrustManagers(), new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sslContext;
    }
}
