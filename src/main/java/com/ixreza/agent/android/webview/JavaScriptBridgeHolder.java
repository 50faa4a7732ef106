/*
 * Holds the single bridge instance, created when this class is first initialized.
 */
package com.ixreza.agent.android.webview;

final class JavaScriptBridgeHolder {
    static final IxreZaJavaScriptBridge bridge = new IxreZaJavaScriptBridge();
}
