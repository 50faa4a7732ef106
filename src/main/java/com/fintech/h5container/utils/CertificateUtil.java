/*
 * Decides whether a WebView SSL certificate passes three checks. verifySslCertificate extracts the
 * encoded certificate from the SslCertificate's saved Bundle and parses it as X.509.
 * verifyCertificate then checks its validity dates and requires a listed name inside the issuer or
 * subject DN. Last, it asks the platform's default X509TrustManager to accept the certificate.
 * Each check fails by throwing, and verifySslCertificate turns missing bytes or any exception into
 * false.
 */
package com.fintech.h5container.utils;

import android.net.http.SslCertificate;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateUtil {

    public static final String[] trustedIssuers = {
            "GeoTrust",
            "Symantec",
            "DigiCert",
            "VeriSign"};

    /**
     * A null certificate skips the date and name checks and fails with the issuer exception, so
     * checkPlatformTrust never receives null.
     */
    public static void verifyCertificate(X509Certificate certificate, String[] trustedIssuers)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        boolean isTrustedIssuer = false;
        if (certificate != null) {
            certificate.checkValidity();
            isTrustedIssuer = matchesIssuer(certificate, trustedIssuers);
        }
        if (!isTrustedIssuer) {
            throw new CertificateException("颁发证书结构不正确！");
        }
        checkPlatformTrust(certificate);
    }

    private static void checkPlatformTrust(X509Certificate certificate)
            throws NoSuchAlgorithmException, CertificateException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the platform's default trusted roots.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Only the first X509TrustManager is consulted. It gets a chain of just this certificate,
        // with the certificate's key algorithm (such as RSA) as the auth type, and a rejection
        // surfaces as a CertificateException.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                ((X509TrustManager) trustManager).checkServerTrusted(
                        new X509Certificate[]{certificate}, certificate.getPublicKey().getAlgorithm());
                return;
            }
        }
        throw new CertificateException("颁发证书结构不正确！");
    }


    /**
     * <p>校验证书的颁发者或使用者是否包含GeoTrust、Symantec、DigiCert、VeriSign之一，
     * 同时校验证书期限及签名。</P>
     *
     * @param sslCertificate
     * @return 校验通过返回true
     */
    public static boolean verifySslCertificate(SslCertificate sslCertificate) {
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        Exception exception = null;
        // A null array skips parsing and yields false.
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes != null) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate X509Cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                verifyCertificate((X509Certificate) X509Cert, trustedIssuers);
            } catch (Exception e) {
                exception = e;
            }
        }
        if (bytes != null && exception == null) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean matchesIssuer(X509Certificate certificate, String[] trustedIssuers) {
        String issueName = certificate.getIssuerDN().getName();
        String subjectName = certificate.getSubjectDN().getName();
        // Matching is a case-sensitive substring test. Example: an issuer DN containing O=DigiCert
        // Inc matches the DigiCert entry, and an empty array always returns false.
        for (String trustedIssuer : trustedIssuers) {
            if ((issueName != null && issueName.contains(trustedIssuer))
                    || (subjectName != null && subjectName.contains(trustedIssuer))) {
                return true;
            }
        }
        return false;
    }
}
