package com.ixreza.netdata;

import com.ixreza.config.AgentConfig;

/**
 * Helpers over captured HTTP headers ("Name: value" lines) and the big-endian numbers of HTTP/2 frames.
 */
public final class HeaderUtil {
    private static final String TRACE_HEADER = "x-b3-traceid";

    private HeaderUtil() {
    }

    /** The value of the first header with this name (any case), or "" when there is none. */
    public static String getHeaderValue(String name, String headers) {
        if (name != null && headers != null) {
            // Lines split on LF or CRLF. The first matching line wins, and later duplicates are
            // ignored.
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no colon and lines that start with one.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        }
        return "";
    }

    /** The trace id a request carries. */
    public static String getRequestGuid(String headers) {
        return getHeaderValue(TRACE_HEADER, headers);
    }

    /** The trace id a response carries. */
    public static String getResponseGuid(String headers) {
        // Requests and responses carry the trace id in the same header.
        return getHeaderValue(TRACE_HEADER, headers);
    }

    /** The media type of the Content-Type header, without its parameters. */
    public static String getMimeType(String headers) {
        String type = getHeaderValue("Content-Type", headers);
        int semicolon = type.indexOf(';');
        // "application/json; charset=UTF-8" gives "application/json"; no header gives "".
        return (semicolon >= 0 ? type.substring(0, semicolon) : type).trim();
    }

    /** The agent's own servers are not captured. */
    public static boolean isExcludedHost(String host) {
        return host != null && (host.equals(AgentConfig.getConfigHost()) || host.equals(AgentConfig.getUploadHost()));
    }

    public static boolean isIpv6(String ip) {
        // Only the presence of a colon is checked.
        return ip != null && ip.indexOf(':') >= 0;
    }

    public static long toLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // Big-endian: {0x01, 0x02} gives 258 and an empty array gives 0. Of more than 8 bytes,
            // only the last 8 count.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int toInt(byte[] bytes) {
        // Keeps the low 32 bits, so {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
        return (int) toLong(bytes);
    }

    public static short toShort(byte[] bytes) {
        return (short) toLong(bytes);
    }
}
