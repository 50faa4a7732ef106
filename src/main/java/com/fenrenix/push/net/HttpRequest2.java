package com.fenrenix.push.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Synchronous request to the push gateway: the callback has run when send or post returns.
 * send is a GET with the values in the query string, post a form POST. A 2xx status is success.
 */
public class HttpRequest2 {
    private static final int TIMEOUT_MILLIS = 15000;
    private final String url;
    private final HttpCallback callback;

    public HttpRequest2(String url, HttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void send(List<NameValue> values) {
        String query = encode(values);
        // An empty list leaves off the "?", so the URL is unchanged.
        request("GET", query.length() == 0 ? url : url + "?" + query, null);
    }

    public void post(List<NameValue> values) {
        request("POST", url, encode(values));
    }

    private void request(String method, String target, String body) {
        // -1 reaches requestError when the failure comes before a status is read.
        int code = -1;
        String text;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            // Each timeout is 15 s and applies to connecting and to each read, not to the whole
            // request.
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                // Only post passes a body; send passes null, so a GET never writes one.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            // Statuses of 400 and above read the error body so it can go into the exception; a
            // null error stream reads as "".
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            text = read(in);
            conn.disconnect();
        } catch (Exception e) {
            callback.requestError(code, e);
            return;
        }
        // Only 2xx succeeds; a 3xx that was not followed is an error carrying its body.
        if (code / 100 == 2) {
            callback.requestSuccess(text);
        } else {
            callback.requestError(code, new Exception("HTTP " + code + " " + text));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // A read of 0 or -1 ends the loop.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8 whatever charset the server declares.
        return buf.toString("UTF-8");
    }

    private static String encode(List<NameValue> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValue nv : values) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent empty, as "name="; spaces encode as "+", form style.
                sb.append(URLEncoder.encode(nv.name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(nv.value == null ? "" : nv.value, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
