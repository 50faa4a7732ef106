/*
 * Receives a page's title and its loading progress from the web view's chrome client.
 */
package com.fintech.h5container.listener;

public interface WebChromeListener {

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);
}
