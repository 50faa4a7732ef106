package com.fintech.h5container.core;

/**
 * Lets every page the app may navigate to (config.xml's allow-navigation) use the JS bridge.
 * Cordova 10 alone opens the bridge only to its own https://localhost pages, while the container
 * hosts the caller's remote H5 pages.
 */
class BridgeAccessPlugin extends org.apache.cordova.CordovaPlugin {

    static org.apache.cordova.PluginEntry entry() {
        // true makes Cordova create the plugin at start-up.
        return new org.apache.cordova.PluginEntry("ContainerBridgeAccess", new BridgeAccessPlugin(), true);
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // null rather than false leaves the decision to other plugins when navigation to the URL
        // is not allowed.
        return webView.getPluginManager().shouldAllowNavigation(url) ? Boolean.TRUE : null;
    }
}
