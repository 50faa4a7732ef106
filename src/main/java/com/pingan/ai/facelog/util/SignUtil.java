package com.pingan.ai.facelog.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature of the face log server: HMAC-SHA256 (hex) over the method, URI, query, the
 * headers in order and the body, one per line.
 */
public class SignUtil {

    public static String sign(String method, String uri, Map<String, String> headers, String key,
                              String params, String body) {
        StringBuilder text = new StringBuilder(method).append('\n').append(uri).append('\n').append(params).append('\n');
        // Headers are signed in the map's iteration order, so pass an ordered map such as
        // LinkedHashMap. Names are lowercased; values are kept as they are.
        for (Map.Entry<String, String> h : headers.entrySet()) {
            text.append(h.getKey().toLowerCase()).append(':').append(h.getValue()).append('\n');
        }
        text.append(body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two uppercase hex digits per byte: 64 characters for the 32-byte digest.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
