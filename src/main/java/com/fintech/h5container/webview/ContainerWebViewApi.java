package com.fintech.h5container.webview;

import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.listener.WebChromeListener;
import com.fintech.h5container.listener.WebViewClientListener;

/**
 * What ContainerActivity asks of its web view.
 */
public interface ContainerWebViewApi {

    void appendUserAgent(String userAgent);

    /**
     * Both listener setters replace the view's client, so each call drops the earlier listener.
     * The engine passed must be the view's SystemWebViewEngine.
     */
    void setWebViewClientListener(WebViewClientListener listener, CordovaWebViewEngine engine);

    void setWebChromeListener(WebChromeListener listener, CordovaWebViewEngine engine);

    void reloadPage();

    String getLoadUrl();

    void setWebViewVisibility(int visibility);

    void loadJsUrl(String jsUrl);

    boolean canGoBackHistory();

    void goBackHistory();

    void destroyWebView();
}
