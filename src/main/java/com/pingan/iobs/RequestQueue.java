package com.pingan.iobs;

import android.os.Handler;
import android.os.Looper;

import com.pingan.iobs.error.RequestError;
import com.pingan.iobs.error.ResponseException;
import com.pingan.iobs.net.HttpStack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Runs requests on worker threads through an HttpStack and hands their outcome to the main thread:
 * a 2xx reply goes to deliverResponse, anything else (other status, I/O failure) to deliverError.
 */
public class RequestQueue {
    private final HttpStack stack;
    /**
     * At most four requests run at once; later ones wait in the executor's queue.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    /**
     * Outcomes are posted to the main looper, so listener callbacks always run on the main thread.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public RequestQueue(HttpStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(Request<T> request) {
        return add(request, Collections.<String, String>emptyMap());
    }

    /** additionalHeaders go out with the request, e.g. the Range of a resumed download. */
    public <T> Request<T> add(final Request<T> request, final Map<String, String> additionalHeaders) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, additionalHeaders);
            }
        });
        return request;
    }

    private void perform(final Request<?> request, Map<String, String> additionalHeaders) {
        // Cancellation is checked only here, before the request is sent.
        if (request.isCanceled()) {
            return;
        }
        // This bridges read progress to the request's Listener, which may be null.
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onProgress(Request<?> r, long total, long current) {
                if (r.getListener() != null) {
                    r.getListener().onProgress(total, current);
                }
            }

            @Override
            public void onFinish(Request<?> r) {
                Logger.d("request %s stopped", r.getUrl());
            }
        };
        RequestError error;
        try {
            final HttpResponse httpResponse = stack.performRequest(request, additionalHeaders);
            final int status = httpResponse.getStatusLine().getStatusCode();
            final Map<String, String> headers = new HashMap<String, String>();
            for (Header header : httpResponse.getAllHeaders()) {
                // A header repeated in the reply keeps only its last value.
                headers.put(header.getName(), header.getValue());
            }
            // Any non-2xx status, 304 included, is read eagerly and thrown. The RequestError
            // branch below catches it, so the error carries the reply; e.g. a 404 gives
            // networkResponse.statusCode 404.
            if (status < 200 || status > 299) {
                final byte[] body = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
                throw new ResponseException(new NetworkResponse(status, body == null ? new byte[0] : body, headers));
            }
            final byte[] data = request.readBody(httpResponse, progress);
            final NetworkResponse networkResponse = new NetworkResponse(status, data == null ? new byte[0] : data, headers);
            // Parsing runs on the worker thread; only delivery moves to the main thread.
            final Response<?> response = request.parseNetworkResponse(networkResponse);
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccess()) {
                        request.deliverResponse(networkResponse.statusCode, response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
            });
            // Returning here skips the failure post, so each request gets exactly one delivery.
            return;
        } catch (RequestError e) {
            error = e;
        } catch (Exception e) {
            // Any other exception, a RuntimeException from parsing included, becomes a
            // RequestError without a reply. RequestCallback treats such an error as retryable.
            error = new RequestError(e.toString());
        }
        // This is an effectively final copy so the runnable can capture it.
        final RequestError failure = error;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(failure);
            }
        });
    }
}
