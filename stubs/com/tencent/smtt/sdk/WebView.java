// Stand-in for Tencent X5's WebView (the X5 browser engine is not rebuilt): the platform WebView under X5's
// name, with the evaluateJavascript form WebView5XClient calls.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * X5's WebView is a FrameLayout around its engine; this stub is the platform WebView itself.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }
}
