package com.fintech.h5container.engine;

import com.fintech.h5container.core.CordovaWebViewEngine;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

/**
 * Cordova's system engine under the container's package. Clients may be set on the view before
 * init, so it starts with empty preferences and takes the web view's at init.
 */
public class SystemWebViewEngine extends org.apache.cordova.engine.SystemWebViewEngine
        implements CordovaWebViewEngine {

    public SystemWebViewEngine(SystemWebView webView) {
        // An empty set, so clients set before init find preferences that are not null.
        super(webView, new CordovaPreferences());
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        // Must come before super.init, which reads the preferences while setting up the web view.
        // After it, the settings would come from the empty set.
        preferences = parentWebView.getPreferences();
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
    }
}
