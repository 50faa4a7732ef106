/*
 * Exposes a JavaScript bridge object on a third-party WebView and injects the monitoring script
 * while a page loads. Both actions run only when reporting and web-view reporting are enabled in
 * AgentConfig. The static injectCount caps injections per page load and is shared across every
 * WebView instance. It is cleared when a page finishes or when progress reaches 100.
 */
package com.ixreza.agent.android.instrumentation;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.ixreza.agent.android.webview.JS;
import com.ixreza.agent.android.webview.IxreZaJavaScriptBridge;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

public class WebView5XClient  {
    private static Logger logger = LogManager.getLogger();
    /**
     * Injections since the last reset; all WebViews share it, so concurrent pages count against
     * the same limit of 10.
     */
    private static int injectCount = 0;

    public static void addWebViewBridge(WebView webView) {
        if (AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isReportWebView()) {
            try {
                // The bridge singleton is registered under the name ixrezaJsBridge; a failure is
                // only logged.
                webView.addJavascriptInterface(IxreZaJavaScriptBridge.getInstance(),"ixrezaJsBridge");
            } catch (Exception ex) {
                WebView5XClient.logger.error("add 5XWebViewBridge error:" + ex);
            }
        }
    }

    public static void webViewPageFinished(WebView webView) {
        injectCount = 0;
    }

    public static void initJSMonitorX5(WebView webView, int newProgress) {
        // Progress is logged only after the configuration has loaded.
        if (AgentConfig.getInstance().configLoaded.get()) {
            WebView5XClient.logger.info("5Xwebview onProgressChanged，newProgress:" + newProgress);
        }

        if (AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isReportWebView()) {
            if (webView != null) {
                try {
                    String webViewName = webView.getClass().getSimpleName();

                    /* 验证JavaScript是否打开,js注入成功的前提 */
                    if (webView.getSettings().getJavaScriptEnabled()) {
                        LogManager.getLogger().info("javascript has enable!");
                    } else {
                        LogManager.getLogger().info("javascript is disabled, skip inject JS");
                        return;
                    }

                    // The script is evaluated again on each progress callback until 10 injections
                    // are made. For example, callbacks at 10, 20 … 100 percent each inject once,
                    // and the reset at 100 allows a fresh round on the next page.
                    if (injectCount < 10) {
                        LogManager.getLogger().info("start inject JS");
                        IxreZaJavaScriptBridge.getInstance().setWebViewName(webViewName);
                        try {
                            /* X5内核js注入该API方法 */
                            String js = JS.getJs(webView.getUrl());
                            webView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });

                            if (AgentConfig.getInstance().configLoaded.get()) {
                                WebView5XClient.logger.info("5Xwebview inject js success");
                            }
                        } catch (Throwable e) {
                            WebView5XClient.logger.error("5Xwebview inject js failed", e);
                        }

                        injectCount++;
                    }

                    /* js注入次数标记,保证具体进度完成后,下次页面重新注入 */
                    if (newProgress >= 100) {
                        injectCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
