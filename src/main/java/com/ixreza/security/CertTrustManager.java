/*
 * Server certificates are checked only when verification is enabled on the HttpClient2. Each
 * certificate in the chain must then be within its validity dates and be signed by that client's
 * CA public key. Client certificates are not checked, and no accepted issuers are reported.
 */
package com.ixreza.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class CertTrustManager implements X509TrustManager {

    private HttpClient2 verifier;

    CertTrustManager(HttpClient2 client) {
        this.verifier = client;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!HttpClient2.isCertVerifyEnabled(verifier)) {
            return;
        }
        // Rejects a null or empty chain, which the loop below would otherwise pass without
        // checking anything.
        if (chain == null || chain.length == 0) {
            throw new CertificateException("empty server certificate chain");
        }
        // Every certificate, not just the leaf, must be signed directly by the CA key;
        // checkValidity's expiry exceptions are CertificateExceptions and propagate unchanged.
        for (X509Certificate x509Certificate : chain) {
            x509Certificate.checkValidity();
            try {
                x509Certificate.verify(verifier.caCertificate.getPublicKey());
            } catch (NoSuchAlgorithmException e) {
                verifier.logger.error("verify customer certificate publicKey exception", e);
                throw new CertificateException("verify customer certificate publicKey exception", e);
            } catch (SignatureException e) {
                verifier.logger.error("verify customer certificate publicKey exception", e);
                throw new CertificateException("verify customer certificate publicKey exception", e);
            } catch (NoSuchProviderException e) {
                verifier.logger.error("verify customer certificate publicKey exception", e);
                throw new CertificateException("verify customer certificate publicKey exception", e);
            } catch (InvalidKeyException e) {
                verifier.logger.error("verify customer certificate publicKey exception", e);
                throw new CertificateException("verify customer certificate publicKey exception", e);
            }
        }

    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Always an empty array.
        return new X509Certificate[0];
    }
}
