package com.pingan.ai.net.http.request;

import com.pingan.ai.b.b.a_2;
import com.pingan.ai.net.http.HttpClient;
import com.pingan.ai.net.http.callback.HttpCallback;
import com.pingan.ai.net.http.model.HttpResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST of a JSON body, sent with the client's headers on the SDK's OkHttp client.
 */
public class PostRequest {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private Object tag;
    /**
     * Sent as an empty body when setBody is never called.
     */
    private String body = "";

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest setBody(JSONObject json) {
        this.body = json.toString();
        return this;
    }

    public void enqueue(final HttpCallback<String> callback) {
        Request.Builder request = new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(JSON, body));
        // The client's headers are read now, at enqueue, so a later setHeaders does not touch this
        // request.
        for (Map.Entry<String, String> h : HttpClient.getInstance().getHeaders().headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        a_2.p().client().client().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No reply came, so the status is 0 and the body null.
                callback.onFailure(new HttpResponse<String>(0, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whole before either callback, so the text of a failed reply
                // reaches onFailure too.
                String text = response.body() == null ? null : response.body().string();
                HttpResponse<String> result = new HttpResponse<String>(response.code(), text);
                // Successful means a status from 200 to 299.
                if (response.isSuccessful()) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
