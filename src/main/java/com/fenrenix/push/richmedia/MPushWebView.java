package com.fenrenix.push.richmedia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the URL of a pushed message (action tp 3, extra "mpushwebview-intent") in a WebView.
 */
public class MPushWebView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("mpushwebview-intent");
        // With no URL extra the WebView stays blank.
        if (url != null) webView.loadUrl(url);
    }
}
