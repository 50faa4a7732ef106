/*
 * Checks TLS hostnames for HttpClient2 connections by delegating to the platform's default
 * verifier. When the owner has a customer certificate, it checks the session against the owner's
 * host rather than the hostname passed in. Otherwise it rejects a blank peer host or hostname,
 * logs both when crashFlag is set, and verifies the given hostname.
 */
package com.ixreza.security;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class CustomHostnameVerifier implements HostnameVerifier {

	private HttpClient2 owner;

	CustomHostnameVerifier(HttpClient2 httpClient) {
		this.owner = httpClient;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		if (owner.hasCustomerCertificate()) {
			owner.logger.info("CustomerCertificate found, hostname : " + hostname);
			
			HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
			// The hostname argument is only logged here; the owner's host decides the match.
			return verifier.verify(owner.host, session);
		} else {
			String remoteIp = session.getPeerHost();
			if (AgentUtils.isBlank(remoteIp) || AgentUtils.isBlank(hostname)) {
				return false;
			}
			
			if (AgentConfig.getInstance().crashFlag.get()) {
				owner.logger.info("hostname: " + hostname + ", peerHost : " + remoteIp);
			}
			
			HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
			return verifier.verify(hostname, session);
		}
	}
}
