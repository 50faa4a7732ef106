package com.fintech.h5container.listener;

/**
 * Page loading callbacks of the web view client.
 */
public interface WebViewClientListener {

    /**
     * Callbacks carry no web view or error code; server and resource errors pass only the failing
     * URL.
     */
    void onPageStarted();

    void onPageFinished();

    void onReceivedErrorServer(String url);

    void onReceivedErrorResource(String url);

    void onReceivedSslError();
}
