package com.fintech.h5container.engine;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Cordova's system web view under the container's package (usable from layouts).
 */
public class SystemWebView extends org.apache.cordova.engine.SystemWebView {

    public SystemWebView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this attribute-set constructor.
     */
    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
