package com.fintech.h5container.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.engine.SystemWebView;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.intercept.EngineWebViewClient;
import com.fintech.h5container.listener.WebChromeListener;
import com.fintech.h5container.listener.WebViewClientListener;

import org.apache.cordova.engine.SystemWebChromeClient;

/**
 * The container's web view: Cordova's system web view whose page events reach ContainerActivity
 * through WebViewClientListener and WebChromeListener.
 */
public class ContainerWebView extends SystemWebView implements ContainerWebViewApi {

    public ContainerWebView(Context context) {
        super(context);
    }

    @Override
    public void appendUserAgent(String userAgent) {
        WebSettings settings = getSettings();
        // Appends directly with no separator, so the caller supplies any leading space. Calling
        // twice adds the text twice.
        settings.setUserAgentString(settings.getUserAgentString() + userAgent);
    }

    @Override
    public void setWebViewClientListener(final WebViewClientListener listener, CordovaWebViewEngine engine) {
        // The engine must be a SystemWebViewEngine, or this throws ClassCastException.
        setWebViewClient(new EngineWebViewClient((SystemWebViewEngine) engine) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cordova's handling runs before the listener in each page callback.
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished();
            }

            // Main-frame failures; the newer overload below hands them on here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onReceivedErrorServer(failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Fires for every failing request, sub-resources included. For the main frame,
                // onReceivedErrorResource is called first, then super leads to
                // onReceivedErrorServer.
                listener.onReceivedErrorResource(request.getUrl().toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The listener is told before Cordova decides what to do with the handler.
                listener.onReceivedSslError();
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Override
    public void setWebChromeListener(final WebChromeListener listener, CordovaWebViewEngine engine) {
        // The same cast as for the view client: the engine must be a SystemWebViewEngine.
        setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) engine) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                listener.onReceivedTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                listener.onProgressChanged(newProgress);
            }
        });
    }

    @Override
    public void reloadPage() {
        reload();
    }

    @Override
    public String getLoadUrl() {
        return getUrl();
    }

    @Override
    public void setWebViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void loadJsUrl(String jsUrl) {
        // A javascript: URL runs its script in the current page instead of navigating.
        loadUrl(jsUrl);
    }

    @Override
    public boolean canGoBackHistory() {
        return canGoBack();
    }

    @Override
    public void goBackHistory() {
        goBack();
    }

    @Override
    public void destroyWebView() {
        // Stops loading and detaches the children before destroy. The view must not be used after
        // destroy.
        stopLoading();
        removeAllViews();
        destroy();
    }
}
