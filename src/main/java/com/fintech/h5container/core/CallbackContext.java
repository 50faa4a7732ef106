package com.fintech.h5container.core;

import org.apache.cordova.CordovaWebView;

/**
 * Cordova's callback context with the container's extra call.
 */
public class CallbackContext extends org.apache.cordova.CallbackContext {

    public CallbackContext(String callbackId, CordovaWebView webView) {
        super(callbackId, webView);
    }

    /**
     * Sends the result, keeping the JS callback for later results when keepCallback is set.
     */
    public void success(boolean message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    /**
     * keepCallback is set before sending; when true the JS callback stays registered for later
     * results.
     */
    public void sendPluginResult(org.apache.cordova.PluginResult pluginResult, boolean keepCallback) {
        pluginResult.setKeepCallback(keepCallback);
        sendPluginResult(pluginResult);
    }
}
