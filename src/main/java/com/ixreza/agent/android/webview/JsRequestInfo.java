package com.ixreza.agent.android.webview;

/**
 * Page data the injected script handed over: the page URL, the JSON, the WebView's name, and whether it waits
 * for the next flush (data sent before the page finished) or is parsed at once.
 */
public final class JsRequestInfo {
    public final String url;
    public final String data;
    public final String webviewName;
    /**
     * The bridge's pageData always passes true.
     */
    public final boolean deferred;

    public JsRequestInfo(String url, String data, String webviewName, boolean deferred) {
        this.url = url;
        this.data = data;
        this.webviewName = webviewName;
        this.deferred = deferred;
    }
}
