package com.adobe.phonegap.push;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Hands the page's push callback to PushReceiver: cordova.exec(onPush, onError, "PushPlugin", "initCallback", []).
 */
public class PushPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        // Any other action returns false, which Cordova reports to the page as an invalid action.
        if (!"initCallback".equals(action)) {
            return false;
        }
        // Each call replaces the previous context, so only the latest page callback receives
        // pushes.
        PushReceiver.mCallbackContext = new CallbackContext(callbackContext.getCallbackId(), webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // The callback stays open, so every later push reaches the page, not just the first.
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        };
        return true;
    }
}
