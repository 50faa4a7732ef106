package com.ixreza.security;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The agent's HTTP client for its collector: GET (the IP echo) and POST (config and uploads). Bodies go as
 * the callers made them (gzipped when the config says so, marked by the Br- headers, as the crash uploader
 * does); a gzipped reply is unpacked. With a customer CA certificate, https servers must be signed by it.
 */
public final class HttpClient2 {
    final Logger logger = LogManager.getLogger();
    /** The customer's CA certificate; none is configured in this build. */
    X509Certificate caCertificate;
    /** The host the customer certificate was issued for. */
    String host;

    /**
     * Package-private; the shared instance comes from getInstance.
     */
    HttpClient2() {
    }

    public static HttpClient2 getInstance() {
        return DefaultHolder.defaultVerifier;
    }

    static boolean isCertVerifyEnabled(HttpClient2 client) {
        return client.hasCustomerCertificate();
    }

    boolean hasCustomerCertificate() {
        return caCertificate != null;
    }

    public CipherPayload get(String url) {
        return request("GET", url, null, null);
    }

    /** POSTs the body; the payload is null unless the server answered 2xx. */
    public CipherPayload post(byte[] body, String url, String timeKey) {
        return request("POST", url, body, timeKey);
    }

    /**
     * Returns null on any exception (bad URL, I/O, TLS or timeout). Returns a payload with a null
     * body on a non-2xx status, so callers must handle both cases.
     */
    private CipherPayload request(String method, String address, byte[] body, String timeKey) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                // Every https connection gets this client's hostname verifier, with or without a
                // customer certificate.
                https.setHostnameVerifier(new CustomHostnameVerifier(this));
                // Only with a customer certificate is the platform's default trust replaced.
                if (hasCustomerCertificate()) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{new CertTrustManager(this)}, null);
                    https.setSSLSocketFactory(context.getSocketFactory());
                }
            }
            conn.setRequestMethod(method);
            // Connect and read each time out after 10 s; a timeout lands in the catch and gives
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Gzip is negotiated through the Br- headers. The reply is unpacked only when it
            // answers with Br-Content-Encoding: gzip.
            conn.setRequestProperty("Br-Accept-Encoding", "gzip");
            if (timeKey != null) {
                conn.setRequestProperty("TimeKey", timeKey);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("ProtoType", "json");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // Nothing is compressed here; the header only marks a body the caller already
                // gzipped.
                if (AgentConfig.getInstance().isGzipEnabled()) {
                    conn.setRequestProperty("Br-Content-Encoding", "gzip");
                }
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                logger.warn("http " + method + " " + address + " answered " + status);
                return new CipherPayload(this, status, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[4096];
            // Reads the whole reply into memory before returning it.
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            is.close();
            byte[] payload = out.toByteArray();
            if ("gzip".equals(conn.getHeaderField("Br-Content-Encoding"))) {
                payload = ActivityHandler.gzipDecompress(payload);
            }
            return new CipherPayload(this, status, payload);
        } catch (Exception e) {
            logger.error("http " + method + " " + address + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnects on every path, including after errors.
                conn.disconnect();
            }
        }
    }
}
