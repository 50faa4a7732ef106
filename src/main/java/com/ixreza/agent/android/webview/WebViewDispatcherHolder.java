/*
 * Holds the single dispatcher instance, created when this class is first initialized.
 */
package com.ixreza.agent.android.webview;

final class WebViewDispatcherHolder {
    static final WebViewEventDispatcher dispatcher = new WebViewEventDispatcher();
}
