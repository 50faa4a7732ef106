/*
 * Serves JavaScript requests whose URL contains "local_intercept" from the app's bundled assets
 * and passes every other request to the parent client. shouldInterceptRequest takes the part of
 * the URL after "local_intercept/" and replaces a leading "www" with "yys_h5container". It tries
 * that asset first and then the unchanged path. loadAsset returns null when an asset cannot be
 * opened, which the caller treats as a miss.
 */
package com.fintech.h5container.intercept;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fintech.h5container.core.LOG;
import com.fintech.h5container.engine.SystemWebViewClient;
import com.fintech.h5container.engine.SystemWebViewEngine;

import java.io.IOException;
import java.io.InputStream;

public class EngineWebViewClient extends SystemWebViewClient {
    private final String tag = getClass().getSimpleName();

    public EngineWebViewClient(SystemWebViewEngine engine) {
        super(engine);
    }

    @SuppressLint("NewApi")
    private WebResourceResponse loadAsset(String filePath, Context context) {
        WebResourceResponse response = null;
        try {
            InputStream localCopy = context.getResources().getAssets().open(filePath);
            // The opened stream is passed into the response rather than closed here, so the
            // WebView can read it.
            response = new WebResourceResponse("text/javascript", "UTF-8", localCopy);
        } catch (IOException e) {
            LOG.e(tag, e.toString());
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse rtn = null;
        Context context = view.getContext();
        if (url.endsWith(".js") && url.contains("local_intercept")) {
            String interceptPath = "local_intercept/";
            String filePath = url.substring(url.indexOf("local_intercept") + interceptPath.length(), url.length());
            String assetPath = filePath;
            if (filePath.startsWith("www")) {
                // Continuing the example, this gives "yys_h5container/js/app.js". Only the prefix
                // is checked, so any path beginning with "www" is rewritten.
                assetPath = "yys_h5container" + filePath.substring("www".length());
            }
            rtn = loadAsset(assetPath, context);
            // fall back to the path exactly as requested
            if (rtn == null) {
                rtn = loadAsset(filePath, context);
            }
        } else {
            rtn = super.shouldInterceptRequest(view, url);
        }
        return rtn;
    }
}
