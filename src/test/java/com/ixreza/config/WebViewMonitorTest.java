package com.ixreza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.comm.data.WebViewErrorBean;
import com.ixreza.agent.android.instrumentation.WebView5XClient;
import com.ixreza.agent.android.instrumentation.WebViewInstrumentation;
import com.ixreza.agent.android.webview.IxreZaJavaScriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Job 3: the hooks on a platform WebView (the one Cordova's and the pages' views extend) inject the script and its bridge; the script's bridge calls (made here
 * as the page would, Robolectric runs no JS) reach the collector and the upload's net results and JS errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewMonitorTest {
    static final String PAGE = "http://127.0.0.1:8080/h5/index.html";

    @Test
    public void hookedWebViewInjectsScriptAndBridgeCallsReachTheUpload() throws Exception {
        AgentImpl agent = AgentHolder.instance;
        AgentConfig.getInstance().setReportingEnabled(true);
        AgentConfig.getInstance().setReportWebView(true);
        agent.getWebViewMonitor().start();

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.getSettings().setJavaScriptEnabled(true);   // as the app's pages do; the agent doesn't turn it on
        WebViewInstrumentation.setsetWebViewClient(webView, new WebViewClient());
        IxreZaJavaScriptBridge bridge = IxreZaJavaScriptBridge.getInstance();
        webView.loadUrl(PAGE);
        WebViewInstrumentation.setProgressChanged(webView, 100);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("ixrezaJsBridge.pageData"));

        // what the injected script sends
        bridge.pageData("{\"PD\":{\"pvid\":\"p1\",\"url\":\"" + PAGE + "\",\"ns\":1000,\"fs\":1005,\"reqs\":1010,"
                + "\"rsps\":1020,\"rspe\":1030,\"dl\":1040,\"dcles\":1050,\"dclee\":1060,\"les\":1080,\"lee\":1090,"
                + "\"pfl\":2048,\"jen\":1},\"RD\":[],\"ED\":[]}");
        bridge.errorData("{\"pvid\":\"p1\",\"url\":\"" + PAGE + "\",\"msg\":\"x is not defined\",\"line\":3,\"col\":5}");
        bridge.xhrData("{\"i\":\"p1\",\"p\":\"" + PAGE + "\",\"u\":\"http://127.0.0.1:8080/api/list\",\"m\":\"GET\","
                + "\"st\":20,\"s\":200,\"req\":10,\"res\":300,\"e\":45,\"fb\":30,\"d\":25}");
        bridge.xhrData("{\"i\":\"p1\",\"p\":\"" + PAGE + "\",\"u\":\"api/list\",\"m\":\"GET\",\"st\":20,\"s\":200,\"e\":45}");
        bridge.xhrData("{\"i\":\"p1\",\"p\":\"" + PAGE + "\",\"u\":\"http://[::1]:8080/api/v6\",\"m\":\"GET\",\"st\":20,\"s\":200,\"e\":45}");
        WebViewInstrumentation.webViewPageFinished(webView, PAGE);
        Thread.sleep(200);  // the collector works on its own thread

        List<NetResultBean> net = agent.getTraceManager().collectNetResults();  // as the upload does
        agent.getWebViewMonitor().clearInfos();
        NetResultBean page = null, xhr = null, relative = null, unresolved = null;     // (other runs in this JVM may leave records of their own)
        for (NetResultBean r : net) {
            page = PAGE.equals(r.mRequestUrl) ? r : page;
            xhr = "http://127.0.0.1:8080/api/list".equals(r.mRequestUrl) ? r : xhr;
            relative = "http://127.0.0.1:8080/h5/api/list".equals(r.mRequestUrl) ? r : relative;   // "api/list" beside the page
            unresolved = "http://[::1]:8080/api/v6".equals(r.mRequestUrl) ? r : unresolved;      // a host the agent can't resolve
        }
        assertTrue(relative != null);
        assertTrue(unresolved != null);                          // and the batch it came in is kept
        assertEquals(2048, page.mResponseDataSize);             // the page load
        assertEquals(45000, xhr.mRequestTimeUs);                // its XHR
        assertTrue(page.mIsWebview && xhr.mIsWebview);
        for (NetResultBean r : agent.getTraceManager().collectNetResults()) {
            assertTrue(!r.mRequestUrl.contains(":8080/"));      // each is handed on once
        }
        List<WebViewErrorBean> errors = agent.getWebViewMonitor().takeJsErrors();
        assertEquals(1, errors.size());
        assertEquals("x is not defined", errors.get(0).msg);

        // the same over the X5 WebView (stand-in)
        com.tencent.smtt.sdk.WebView x5 = new com.tencent.smtt.sdk.WebView(RuntimeEnvironment.getApplication());
        x5.getSettings().setJavaScriptEnabled(true);
        WebView5XClient.addWebViewBridge(x5);
        assertSame(bridge, shadowOf(x5).getJavascriptInterface("ixrezaJsBridge"));
        x5.loadUrl(PAGE);
        WebView5XClient.initJSMonitorX5(x5, 100);
        assertTrue(shadowOf(x5).getLastEvaluatedJavascript().contains("ixrezaJsBridge.xhrData"));
    }
}
