/*
 * Decides whether an X.509 certificate is accepted. A certificate passes when it is currently
 * within its validity period and its issuer or subject DN contains one of the given issuer names.
 * checkCertificate throws on rejection, while isTrustedCertificate turns that into a boolean.
 * isTrustedCertificate runs the check against TRUSTED_ISSUERS.
 */
package com.gallarix.auditsdk.loan.helper;

import com.gallarix.auditsdk.util.Logger;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 证书校验
 */
public class CertificateChecker {

    /**
     * Entries are matched as case-sensitive substrings of DN text, not as exact DNs.
     */
    public static final String[] TRUSTED_ISSUERS = {"GeoTrust", "Symantec", "DigiCert", "VeriSign"};

    /**
     * Any exception, whether from the validity check, the issuer match or a null certificate, is
     * logged and turned into false.
     */
    public static synchronized boolean isTrustedCertificate(X509Certificate cert) {
        try {
            checkCertificate(cert, TRUSTED_ISSUERS);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("SSLChecker", e.getMessage());
        }
        return false;
    }

    private static boolean matchesIssuer(X509Certificate cert, String[] validIssuers) {
        // The issuer and subject DN names are both read so that either one can match.
        String issuerDnName = cert.getIssuerDN().getName();
        String subjectDnName = cert.getSubjectDN().getName();
        Logger.info("SSLChecker", "issuerDnName=" + issuerDnName + ",subjectDnName=" + subjectDnName);
        for (String validIssuer : validIssuers) {
            Logger.info("SSLChecker", "issuer=" + validIssuer);
            // For example, a subject DN containing "CN=DigiCert Global Root CA" matches the entry
            // "DigiCert" even when the issuer DN matches nothing. The first matching entry returns
            // true.
            if ((issuerDnName != null && issuerDnName.contains(validIssuer)) ||
                    (subjectDnName != null && subjectDnName.contains(validIssuer))) {
                return true;
            }
        }

        return false;
    }

    /**
     * A non-null certificate has its validity period checked before the issuer match.
     */
    public static void checkCertificate(X509Certificate cert, String[] validIssuers) throws CertificateException {
        boolean trusted = false;
        // A null certificate leaves trusted false, so it is rejected with the exception below.
        if (cert != null) {
            // checkValidity throws if the current time is outside the certificate's validity
            // period, and matchesIssuer is then never reached.
            cert.checkValidity();
            trusted = matchesIssuer(cert, validIssuers);
        }

        if (!trusted) {
            throw new CertificateException("颁发证书机构不正确！");
        }
    }
}
