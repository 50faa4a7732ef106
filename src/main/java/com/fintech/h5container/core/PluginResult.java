package com.fintech.h5container.core;

import org.json.JSONObject;

/**
 * Cordova's plugin result under the container's package.
 */
public class PluginResult extends org.apache.cordova.PluginResult {

    /**
     * Each constructor passes straight to Cordova's matching one. Status is Cordova's
     * PluginResult.Status, inherited by name.
     */
    public PluginResult(Status status) {
        super(status);
    }

    public PluginResult(Status status, String message) {
        super(status, message);
    }

    public PluginResult(Status status, JSONObject message) {
        super(status, message);
    }

    public PluginResult(Status status, boolean b) {
        super(status, b);
    }

    public PluginResult(Status status, int i) {
        super(status, i);
    }
}
