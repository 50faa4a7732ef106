package com.pingan.iobs.net;

import com.pingan.iobs.NetworkResponse;

import java.util.Map;

/** Reads what the request layer needs from reply headers. */
public class HttpHeaderParser {

    /** The charset named in Content-Type, UTF-8 when none is named. */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = null;
        // Header names match case-insensitively; if several match, the last one wins.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                contentType = e.getValue();
            }
        }
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // For example " charset=ISO-8859-1" gives ["charset", "ISO-8859-1"]; a parameter
                // without exactly one "=" is passed over.
                final String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    /** The headers a response keeps with its result. */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        // No cache fields are parsed; the headers are passed on as they are.
        return response.headers;
    }
}
