package com.pingan.ai.net.http.model;

import java.util.LinkedHashMap;

/**
 * Headers sent with every request, in the order they were put.
 */
public class HttpHeaders {
    /**
     * Putting an existing key again keeps its first position.
     */
    public LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
}
