/*
 * Checks the host name of HTTPS config requests for CrashUploader. A blank requested name or blank
 * peer host is refused, both names are logged when the crash debug flag is on, and the decision is
 * then left to the platform's default HostnameVerifier.
 */
package com.ixreza.agent.android.comm.upload;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class ConfigHostnameVerifier implements HostnameVerifier {

    /**
     * Gives the verifier the uploader's logger.
     */
    private CrashUploader owner;

    ConfigHostnameVerifier(CrashUploader owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        boolean hasConfigCertificate = false;
        if (hasConfigCertificate) {
            owner.logger.info("CustomerCertificate found, hostname : " + hostname);
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(null, session);
        } else {
            String peerHost = session.getPeerHost();
            // A null or blank name on either side fails at once, before the default verifier is
            // asked.
            if (AgentUtils.isBlank(peerHost) || AgentUtils.isBlank(hostname)) {
                return false;
            }
            if (AgentConfig.getInstance().crashFlag.get()) {
                owner.logger.info("hostname: " + hostname + ", peerHost : " + peerHost);

            }
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
            return hv.verify(hostname, session);
        }
    }
}
