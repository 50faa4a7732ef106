package com.ixreza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.agent.android.instrumentation.HttpInstrumentation;
import com.ixreza.agent.android.instrumentation.JSONObjectInstrumentation;
import com.ixreza.agent.android.instrumentation.OkHttpInstrumentation;
import com.ixreza.httpcache.UrlFormatter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;

/** Job 2: the wrappers a build-time rewriter puts around network and JSON calls, around real calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpInstrumentationTest {
    @Test
    public void wrappersRecordTheCallsAndHandBackTheirResults() throws Exception {
        AgentImpl agent = AgentHolder.instance;
        AgentConfig.getInstance().setReportingEnabled(true);
        AgentConfig.getInstance().setReportInteract(true);
        agent.getDataCollector().start();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"ok\":true}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final Object[] out = new Object[5];
        Thread worker = new Thread(() -> {    // network calls run off the main thread, as in the app
            try {
                URLConnection raw = new URL(base + "/items").openConnection();
                HttpURLConnection c = (HttpURLConnection) HttpInstrumentation.openConnection(raw);
                out[0] = c == raw ? c.getResponseCode() : -1;
                String body = new Scanner(c.getInputStream()).useDelimiter("\\A").next();
                out[1] = JSONObjectInstrumentation.init(body).getBoolean("ok");
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                try (okhttp3.Response r = OkHttpInstrumentation.newCall3(client,
                        new okhttp3.Request.Builder().url(base + "/orders?page=2").build()).execute()) {
                    out[2] = r.code();
                }
                out[3] = OkHttpInstrumentation.newCall(new com.squareup.okhttp.OkHttpClient(),
                        new com.squareup.okhttp.Request.Builder().url(base + "/v2").build()).execute().code();
                out[4] = HttpInstrumentation.execute(new org.apache.http.impl.client.DefaultHttpClient(),
                        new org.apache.http.client.methods.HttpGet(base + "/legacy")).getStatusLine().getStatusCode();
            } catch (Exception e) {
                out[0] = e;
            }
        });
        worker.start();
        worker.join(10000);
        server.stop(0);
        assertEquals(200, out[0]);
        assertEquals(true, out[1]);
        assertEquals(200, out[2]);
        assertEquals(200, out[3]);
        assertEquals(200, out[4]);

        // the URLs are kept for matching the captured traffic (the port is not part of them)
        List<String> urls = UrlFormatter.getInstance().getUrls();
        assertTrue(urls.toString(), urls.contains("http://127.0.0.1/items"));
        assertTrue(urls.toString(), urls.contains("http://127.0.0.1/orders?page=2"));
        assertTrue(urls.toString(), urls.contains(base + "/legacy"));   // a URI keeps its port
    }
}
