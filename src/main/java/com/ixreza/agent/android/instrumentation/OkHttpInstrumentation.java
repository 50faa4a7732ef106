/*
 * Hooks for OkHttp, okhttp3 and Retrofit 2 calls that record the request URL with a null trace id
 * and then delegate. There is no end record, unlike the other instrumentation classes.
 */
package com.ixreza.agent.android.instrumentation;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.ixreza.interact.InteractCollector;
import com.ixreza.log.LogManager;

import java.net.HttpURLConnection;
import java.net.URL;

import retrofit2.Callback;
import retrofit2.Response;

public class OkHttpInstrumentation
{
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url)
    {
        InteractCollector.recordUrlInteraction(null, "okhttp-urlconnection/open", url);
        return okUrlFactory.open(url);
    }

    public static Call newCall(OkHttpClient client, Request request)
    {
        InteractCollector.recordUrlInteraction(null, "okhttp/newCall", request.url());
        return client.newCall(request);
    }

    public static okhttp3.Call newCall3(okhttp3.OkHttpClient client, okhttp3.Request request)
    {
        // okhttp3 exposes the URL as an HttpUrl, so .url() converts it to java.net.URL for
        // recording.
        InteractCollector.recordUrlInteraction(null, "okhttp3/newCall", request.url().url());
        return client.newCall(request);
    }

    public static void enqueue(retrofit2.Call call, Callback callback)
    {
        InteractCollector.recordUrlInteraction(null, "retrofit2/enqueue", call.request().url().url());
        call.enqueue(callback);
    }

    public static Response execute(retrofit2.Call call) throws Exception
    {
        // Stays true only if recording failed before the call was executed
        boolean needReExecute = true;
        try
        {
            InteractCollector.recordUrlInteraction(null, "retrofit2/execute", call.request().url().url());

            // Cleared just before execute so that an exception from the call itself is logged and
            // rethrown rather than running the call a second time.
            needReExecute = false;
            return call.execute();
        }
        catch (Exception e)
        {
            LogManager.getLogger().error("retrofit2.Call.execute() error", e);

            // Reached when recording threw, so the request has not been sent yet; running it here
            // lets the app's call go ahead.
            if (needReExecute) {
                return call.execute();
            }
            throw e;
        }
    }
}
