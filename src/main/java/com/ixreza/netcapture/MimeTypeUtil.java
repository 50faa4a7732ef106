package com.ixreza.netcapture;

import android.webkit.MimeTypeMap;

import com.ixreza.netdata.HeaderUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media type of a captured request: from its response headers, else from its URL's file extension.
 */
final class MimeTypeUtil {
    /** Types found per extension during one collection pass. */
    private static final Map<String, String> byExtension = new ConcurrentHashMap<>();

    private MimeTypeUtil() {
    }

    /**
     * Clears the cache at the start of a new collection pass.
     */
    static void reset() {
        byExtension.clear();
    }

    static String fromHeader(String headers, String fallback) {
        String type = HeaderUtil.getMimeType(headers);
        // Falls back when there is no Content-Type. "text/html; charset=utf-8" gives "text/html".
        return type.length() > 0 ? type : fallback;
    }

    static String fromUrl(String url) {
        if (url == null) {
            return "";
        }
        // Extensions are looked up and cached in lower case.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (extension.length() == 0) {
            return "";
        }
        String type = byExtension.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // Unknown extensions are cached as "" so the platform map isn't asked again until
            // reset.
            type = type == null ? "" : type;
            byExtension.put(extension, type);
        }
        return type;
    }
}
