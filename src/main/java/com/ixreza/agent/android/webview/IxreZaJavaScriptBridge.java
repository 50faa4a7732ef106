package com.ixreza.agent.android.webview;

import android.webkit.JavascriptInterface;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;
import com.ixreza.json.JSONObject;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The object the injected script (JS) calls as {@code ixrezaJsBridge}: it hands page data, JS errors and XHRs
 * to the WebView collector's thread, and gives the script its thresholds.
 */
public final class IxreZaJavaScriptBridge {
    private final Logger logger = LogManager.getLogger();
    /** Pages whose data came before their onPageFinished; the upload clears it each pass. */
    public final List<String> mPageKeyList = new ArrayList<>();
    /**
     * volatile, because JavaScript interface methods run on a thread of the WebView, not on the
     * one calling the setters.
     */
    private volatile String webViewName;
    private volatile String progressUrl;

    IxreZaJavaScriptBridge() {
    }

    public static IxreZaJavaScriptBridge getInstance() {
        return JavaScriptBridgeHolder.bridge;
    }

    public final void setWebViewName(String webViewName) {
        this.webViewName = webViewName;
    }

    public final void setProgressUrl(String progressUrl) {
        this.progressUrl = progressUrl;
    }

    /**
     * The match is on the exact URL string that pageData listed.
     */
    public final boolean isPageDataBeforePageFinish(String url) {
        synchronized (mPageKeyList) {
            return mPageKeyList.contains(url);
        }
    }

    public final void clearPageDataBeforePageFinished(String url) {
        synchronized (mPageKeyList) {
            mPageKeyList.remove(url);
        }
    }

    /** Drops the page data kept for a page that finished without the script's data. */
    public final void removeExceptionPageData(String url) {
        // This only forwards the URL to the dispatcher; mPageKeyList is left as it is.
        WebViewDispatcherHolder.dispatcher.sendStringEvent(url);
    }

    /**
     * Forgets the listed pages and the fallback URL; the WebView name stays.
     */
    public final void release() {
        synchronized (mPageKeyList) {
            mPageKeyList.clear();
        }
        this.progressUrl = null;
    }

    @JavascriptInterface
    public void log(String message) {
        // Messages that come before the config has loaded are dropped.
        if (AgentConfig.getInstance().configLoaded.get()) {
            logger.info("js: " + message);
        }
    }

    /** One JS error, under the WebViewErrorBean keys. */
    @JavascriptInterface
    public void errorData(String json) {
        // Blank JSON never reaches the dispatcher; anything else passes on unparsed.
        if (!AgentUtils.isBlank(json)) {
            WebViewDispatcherHolder.dispatcher.sendRawMessage(json);
        }
    }

    /** The page's timing, resources and errors ({PD, RD, ED}); kept until the next flush. */
    @JavascriptInterface
    public void pageData(String json) {
        if (AgentUtils.isBlank(json)) {
            return;
        }
        // Falls back to the last setProgressUrl value when PD or its url is missing or the JSON
        // doesn't parse. The raw JSON is still sent as it came.
        String url = progressUrl;
        try {
            JSONObject pd = new JSONObject(json).optJSONObject("PD");
            if (pd != null && !AgentUtils.isBlank(pd.optString("url"))) {
                url = pd.optString("url");
            }
        } catch (Exception e) {
            logger.error("page data: ", e);
        }
        // With neither URL the data is dropped, since it couldn't be tied to a page.
        if (AgentUtils.isBlank(url)) {
            return;
        }
        synchronized (mPageKeyList) {
            // Each URL is listed once, however often the page sends data.
            if (!mPageKeyList.contains(url)) {
                mPageKeyList.add(url);
            }
        }
        // Always marked deferred.
        WebViewDispatcherHolder.dispatcher.sendJsRequest(new JsRequestInfo(url, json, webViewName, true));
    }

    @JavascriptInterface
    public void xhrData(String json) {
        if (!AgentUtils.isBlank(json)) {
            WebViewDispatcherHolder.dispatcher.handleXhrData(json);
        }
    }

    /** First-paint threshold (ms) from the config. */
    @JavascriptInterface
    public int fp() {
        // Cast to int for the script.
        return (int) AgentConfig.getInstance().getH5FirstPaintThreshold();
    }

    /** Fetch-start threshold: the config gives none. */
    @JavascriptInterface
    public int fs() {
        return 0;
    }

    /** DOMContentLoaded-start threshold: the config gives none. */
    @JavascriptInterface
    public int dcles() {
        return 0;
    }

    /** Load-event-end (page load time) threshold (ms) from the config. */
    @JavascriptInterface
    public int lee() {
        return AgentConfig.getInstance().getH5LoadTimeThreshold();
    }
}
