package com.fintech.h5container.core;

import android.view.KeyEvent;

/**
 * Cordova's web view over the container's engine.
 */
public class CordovaWebViewImpl extends org.apache.cordova.CordovaWebViewImpl implements CordovaWebView {

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        super(engine);
    }

    /**
     * With mul set the physical back key goes to the page as Cordova's "backbutton" event instead
     * of the web view's history.
     */
    public void setPsyBackMul(boolean mul) {
        // Cordova's own switch for which keys reach the page; false returns the back key to the
        // web view's history.
        setButtonPlumbedToJs(KeyEvent.KEYCODE_BACK, mul);
    }
}
