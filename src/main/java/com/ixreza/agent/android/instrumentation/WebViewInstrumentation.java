/*
 * Hooks WebView callbacks so page data and load errors can be collected, with each step gated by
 * AgentConfig flags and the API level. setsetWebViewClient installs the app's client. If no
 * WebChromeClient is present yet, it adds one whose progress callback forwards to
 * setProgressChanged, and then it registers the JavaScript bridge. Each progress event registers
 * the bridge again and evaluates the script from JS.getJs, and injectCount caps this per load.
 * webViewPageFinished resets that count and asks the page for its data unless the bridge already
 * holds it. The onReceived* methods turn load, HTTP and SSL errors into ErrorRecord objects or
 * direct reports to WebviewCollector.
 */
package com.ixreza.agent.android.instrumentation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.Reflector;
import com.ixreza.agent.android.webview.ErrorRecord;
import com.ixreza.agent.android.webview.JS;
import com.ixreza.agent.android.webview.WebviewCollector;
import com.ixreza.agent.android.webview.IxreZaJavaScriptBridge;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.Logger;
import com.ixreza.log.LogManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewInstrumentation {
    static Logger logger = LogManager.getLogger();
    /**
     * Counts script injections for the current load. The field is static, so progress events from
     * every WebView add to one shared count, and it is set back to 0 at progress 100 and in
     * webViewPageFinished.
     */
    private static int injectCount = 0;

    /**
     * The app's client is set before any flag is checked, so it is installed even when reporting
     * is off. Nothing happens at all when either argument is null. Past that check, injectJsBridge
     * runs at the end on every path, including when the labelled block is left early.
     */
    public  static void setsetWebViewClient(WebView webView,WebViewClient webViewClient){
         if(webView == null || webViewClient == null){
             return;
         }
        webView.setWebViewClient(webViewClient);
        // The label lets the NoSuchFieldException handler leave the whole chrome-client step with
        // break, which skips the replacement but still reaches injectJsBridge.
        chromeClientSetup:
        if (webView != null && AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isReportWebView() &&
                Build.VERSION.SDK_INT >= 19) {
            // configLoaded only gates logging here and in the rest of this method; it does not
            // change the control flow.
            if(AgentConfig.getInstance().configLoaded.get()){
                logger.info("webview  setWebChromeClient start...");
            }
            WebChromeClient webChromeClient = null;
            // From API 26 the current client can be read through the public getter, so no
            // reflection is needed.
            if (Build.VERSION.SDK_INT >= 26) {
                    webChromeClient = webView.getWebChromeClient();
                if(AgentConfig.getInstance().configLoaded.get()){
                    logger.info("webview WebChromeClient get from  system declare api");
                }
            }else {
                // Below API 26 the client is read by reflection. The checkThread call goes first,
                // and a failure there is only logged, so the field walk below still runs.
                try {
                    Method checkThreadM = WebView.class.getDeclaredMethod("checkThread");
                    checkThreadM.setAccessible(true);
                    checkThreadM.invoke(webView);
                } catch (NoSuchMethodException ne) {
                    logger.error("invoke  webview.checkThread() exception", ne);
                } catch (Throwable t) {
                    logger.error("invoke  webview.checkThread() exception", t);
                }
                // Walks WebView.mProvider, then mContentsClientAdapter, then mWebChromeClient. If
                // the provider or adapter is null, getClass throws a NullPointerException, which
                // the Throwable branch catches, so webChromeClient stays null and a new client is
                // installed.
                try {
                    Field mProviderField = WebView.class.getDeclaredField("mProvider");
                    mProviderField.setAccessible(true);
                    Object mProvider = mProviderField.get(webView);
                    if(AgentConfig.getInstance().configLoaded.get()){
                        logger.info("webview WebChromeClient mProvider:" + mProvider);
                    }
                    Field mContentsClientAdapterField = mProvider.getClass().getDeclaredField("mContentsClientAdapter");
                    mContentsClientAdapterField.setAccessible(true);
                    Object mContentsClientAdapter = mContentsClientAdapterField.get(mProvider);
                    Field mWebChromeClientField = mContentsClientAdapter.getClass().getDeclaredField("mWebChromeClient");
                    mWebChromeClientField.setAccessible(true);
                    webChromeClient = (WebChromeClient) mWebChromeClientField.get(mContentsClientAdapter);
                    if(AgentConfig.getInstance().configLoaded.get()){
                        logger.info("WebChromeClient get from  system reflect");
                    }
                } catch (IllegalAccessException e) {
                    // An access failure, like any Throwable in the last branch, leaves
                    // webChromeClient null, so a fresh client is installed below. Only a missing
                    // field skips the replacement.
                    logger.error("mProvider.getWebChromeClient() exception", e);
                } catch (NoSuchFieldException e) {
                    logger.error("mProvider.getWebChromeClient() exception", e);
                    // 字段不存在时不替换WebChromeClient
                    break chromeClientSetup;
                } catch (Throwable t) {
                    logger.error("mProvider.getWebChromeClient() exception", t);
                }
            }
            // Only a missing client is replaced. An existing client is left untouched, and this
            // code adds no progress hook to it.
            if (webChromeClient == null){
                if(AgentConfig.getInstance().configLoaded.get()) {
                    logger.warn("get old WebChromeClient is null");
                    logger.info("webview setWebChromeClient success");
                }
                try {
                    // The anonymous client calls super first and then passes each progress value
                    // to setProgressChanged, which drives bridge registration and script
                    // injection.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public final void onProgressChanged(WebView webView, int newProgress) {
                            super.onProgressChanged(webView,newProgress);
                            setProgressChanged(webView,newProgress);
                        }
                    });
                } catch (ClassCastException e) {
                    // A ClassCastException is printed and otherwise ignored, and bridge
                    // registration still follows.
                    e.printStackTrace();
                }
            }
        }
        injectJsBridge(webView);
    }


    /**
     * Registers the bridge as "ixrezaJsBridge" when the bridge option is on, or when WebView
     * reporting is on at API 19 or above. setProgressChanged calls it on every progress event, so
     * removal and registration repeat each time.
     */
    private static void injectJsBridge(WebView webView) {
        if( AgentConfig.getInstance().configLoaded.get()){
            logger.info("webview onPageStart");
        }
        if((AgentConfig.getInstance().isJsBridgeEnabled() ||
                (AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isReportWebView() && Build.VERSION.SDK_INT >= 19)) && webView != null) {
            // These three interface names are removed on every call before the bridge is added,
            // and any failure during removal is ignored.
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }catch (Throwable t){}
            // The bridge is added only when the app itself has enabled JavaScript, because both
            // the bridge and evaluateJavascript need it.
            if(!webView.getSettings().getJavaScriptEnabled()) {
                return;
            }
            // The bridge singleton is first added by calling addJavascriptInterface reflectively
            // on the object in mProvider. If any step of that fails, the public
            // WebView.addJavascriptInterface is tried with the same name "ixrezaJsBridge", and a
            // failure there is swallowed, which leaves the page without the bridge.
            try {
                Object sProvider =
                        new Reflector(webView)
                                .field("mProvider")
                                .setType(WebView.class)
                                .get(Object.class);
                new Reflector(sProvider).method("addJavascriptInterface", Object.class, String.class)
                         .invoke(Object.class, IxreZaJavaScriptBridge.getInstance(), "ixrezaJsBridge");
            }catch (Throwable e){
                try {
                    webView.addJavascriptInterface(IxreZaJavaScriptBridge.getInstance(), "ixrezaJsBridge");
                }catch (Throwable e1){}
            }
        }
    }

    public static void webViewPageFinished(final WebView webView,final String url){
        // The reset happens before any early return, so every finished page gives the next load a
        // fresh budget of ten injections, even when reporting is off.
        injectCount = 0;
        if(AgentConfig.getInstance().configLoaded.get()) {
            logger.info("webview onPageFinished，url:" + url);
        }
        if(AgentUtils.isBlank(url) || !AgentConfig.getInstance().isReportingEnabled() ||
                !AgentConfig.getInstance().isReportWebView() || Build.VERSION.SDK_INT < 19) {
            return;
        }
        // If the bridge already reports data for this URL, that entry is cleared and no script is
        // evaluated.
        if(IxreZaJavaScriptBridge.getInstance().isPageDataBeforePageFinish(url)){
            if(AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webview onPageFinished，no need evaluateJavascript");
            }
            IxreZaJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(url);
            return;
        }
        if(AgentConfig.getInstance().configLoaded.get()) {
            logger.warn("webview onPageFinished，evaluateJavascript get data");
        }
        // Stale exception data for this URL is dropped before new data is requested.
        IxreZaJavaScriptBridge.getInstance().removeExceptionPageData(url);
        if(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            // The URL goes into a single-quoted JS literal through escapeJsString. getData is
            // called only when window._ky_runtime and its getData exist, so other pages return
            // nothing. The callback ignores the returned value.
            webView.evaluateJavascript("javascript:if(window._ky_runtime&&window._ky_runtime.getData)window._ky_runtime.getData('" + escapeJsString(url) + "')", new ValueCallback<String>() {
                // pageUrl keeps the URL for the callback, which runs asynchronously after
                // evaluation.
                private String pageUrl = url;

                @Override
                public void onReceiveValue(String value) {
                    if (AgentConfig.getInstance().configLoaded.get()) {
                        logger.info("webview onPageFinished:onReceiveValue,url:" + pageUrl);
                    }
                    // The entry is cleared only once evaluation completes, whatever value came
                    // back.
                    IxreZaJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(pageUrl);
                }
            });
        }else{
            IxreZaJavaScriptBridge.getInstance().clearPageDataBeforePageFinished(url);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs on every progress event. Its logging checks crashFlag, not configLoaded. It does not
     * check the API level itself; injectJsBridge and the injection block below each apply their
     * own check.
     */
    public static void setProgressChanged(WebView webView, int newProgress) {
        if(AgentConfig.getInstance().crashFlag.get()){
            logger.info("webview onProgressChanged，newProgress:" + newProgress);
        }
        if (!AgentConfig.getInstance().isReportingEnabled() || !AgentConfig.getInstance().isReportWebView()) {
            return;
        }
        if (webView == null){
            return;
        }
        // The bridge is removed and added again on each event, before the reporting-only injection
        // step.
        injectJsBridge(webView);
        // The simple class name is used, so a WebView subclass reports its own name.
        String webViewName = webView.getClass().getSimpleName();
        if (Build.VERSION.SDK_INT >= 19 && webView.getSettings().getJavaScriptEnabled()) {
            // The progress URL is updated on every qualifying event, even after the injection
            // budget is used up.
            IxreZaJavaScriptBridge.getInstance().setProgressUrl(webView.getUrl());
            // Example: a load with 12 progress events injects on the first ten. Events 11 and 12
            // skip injection, and if event 12 is at 100 it sets the count back to 0.
            if(injectCount < 10) {//每次页面加载最多注入10次，进度到100时重置计数
                IxreZaJavaScriptBridge.getInstance().setWebViewName(webViewName);
                try{
                    // evaluateJavascript is looked up by reflection and called with a null
                    // callback, so its result is discarded. A failure is logged only when
                    // crashFlag is set, and the count still increases.
                    Method evaluateJavascriptMethod = WebView.class.getDeclaredMethod("evaluateJavascript", String.class, ValueCallback.class);
                    evaluateJavascriptMethod.setAccessible(true);
                    evaluateJavascriptMethod.invoke(webView, "javascript:" + JS.getJs(webView.getUrl()), null);
                    if(AgentConfig.getInstance().crashFlag.get()) {
                        logger.info("webview inject js success");
                    }
                }catch (Throwable e){
                    if(AgentConfig.getInstance().crashFlag.get()) {
                        logger.error("webview inject js failed", e);
                    }
                }
                injectCount++;
            }
            // The reset comes after the injection attempt, so the event that reaches 100 may
            // itself inject.
            if(newProgress >=100) {
                injectCount = 0;
            }
        }
    }

    /**
     * Acts only below API 23. It reports the raw error code with no mapping, unlike the overload
     * that takes a WebResourceRequest. Exceptions are logged, not rethrown.
     */
    public static void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        try {
            if(Build.VERSION.SDK_INT < 23) {
                if(AgentConfig.getInstance().configLoaded.get()) {
                    logger.info("webview onReceivedError errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
                }
                WebviewCollector.reportWebviewError(failingUrl,errorCode);
            }
        }catch (Exception e){
            logger.error("webview onReceivedError below 23 error",e);
        }
    }

    @TargetApi(23)
    public static void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
        try {
            if(AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webview onReceivedError errorCode = " + error.getErrorCode() + ", description = " + error.getDescription() + ", url = " + request.getUrl() + " , RequestHeader" + request.getRequestHeaders());
            }
            String url = request.getUrl().toString();
            int errorCode = error.getErrorCode();
            String header = request.getRequestHeaders().toString();
            if(errorCode != WebViewClient.ERROR_HOST_LOOKUP){
                int headerLength = 0;
                if(!AgentUtils.isBlank(header)) {
                    headerLength = header.getBytes().length;
                }
                errorCode = ActivityHandler.mapNetworkError(errorCode);
                ErrorRecord errorRecord = new ErrorRecord(url, errorCode, header, headerLength);
                WebviewCollector.sendErrorRecord(errorRecord);
            }
        }catch (Exception e){
            logger.error("webview onReceivedError since 23 error",e);
        }
    }

    @SuppressLint("NewApi")
    public static void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
        try {
            if(AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webview onReceivedHttpError errorCode = " + errorResponse.getStatusCode() + ", description = " + errorResponse.getReasonPhrase() + ", url = " + request.getUrl() + " , RequestHeader" + request.getRequestHeaders() + ", mimeType = " + errorResponse.getMimeType() + ", ResponseHeader" + errorResponse.getResponseHeaders() + ", InputStream = " + errorResponse.getData());
            }
            String url = request.getUrl().toString();
            int errorCode = errorResponse.getStatusCode();
            String header = request.getRequestHeaders().toString();
            String responseHeader = errorResponse.getResponseHeaders().toString();
            String mineType = errorResponse.getMimeType();
            if(errorCode >= 400){
                int headerLength = 0;
                int responseHeaderLength = 0;
                if(!AgentUtils.isBlank(header)) {
                    headerLength = header.getBytes().length;
                }
                if(!AgentUtils.isBlank(responseHeader)) {
                    responseHeaderLength = responseHeader.getBytes().length;
                }
                ErrorRecord errorRecord = new ErrorRecord(url,errorCode,header,headerLength,responseHeader,responseHeaderLength,mineType);
                WebviewCollector.sendErrorRecord(errorRecord);
            }
        }catch (Exception e){
            logger.error("webview onReceivedHttpError error",e);
        }
    }

    /**
     * Reports the URL and primary error code. The handler is not touched here, so proceeding or
     * cancelling is left to the caller.
     */
    public static void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        try {
            if (AgentConfig.getInstance().configLoaded.get()) {
                logger.info("webview onReceivedSslError errorCode = " + error.getPrimaryError() + ", url = " + error.getUrl());
            }
            WebviewCollector.reportWebviewError(error.getUrl(), error.getPrimaryError());
        } catch (Exception e) {
            logger.error("webview onReceivedSslError error", e);
        }
    }
}
