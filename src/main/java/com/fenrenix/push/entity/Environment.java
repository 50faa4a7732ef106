package com.fenrenix.push.entity;

import android.net.Uri;

/**
 * The gateway the SDK talks to.
 */
public class Environment {
    public final String gatewayUrl;

    private Environment(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    /** Null unless the URL is http(s) with a host. */
    public static Environment of(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || uri.getHost() == null) {
            return null;
        }
        return new Environment(url);
    }
}
