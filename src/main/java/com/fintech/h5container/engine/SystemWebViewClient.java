package com.fintech.h5container.engine;

/**
 * Cordova's system web view client under the container's package.
 */
public class SystemWebViewClient extends org.apache.cordova.engine.SystemWebViewClient {

    /**
     * Takes the container's engine type, not Cordova's base engine.
     */
    public SystemWebViewClient(SystemWebViewEngine engine) {
        super(engine);
    }
}
