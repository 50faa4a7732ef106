package com.pingan.iobs;

import com.pingan.iobs.callback.Listener;
import com.pingan.iobs.error.AuthFailureError;
import com.pingan.iobs.error.IobsError;
import com.pingan.iobs.error.RequestError;
import com.pingan.iobs.error.ResponseException;
import com.pingan.iobs.net.BufferPool;
import com.pingan.iobs.net.PooledOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * One HTTP exchange run by a RequestQueue. Methods: -1 (GET, old style), 0 GET, 1 POST, 2 PUT,
 * 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH.
 */
public abstract class Request<T> {
    public enum Priority { LOW, NORMAL, HIGH }

    private static final int DEFAULT_TIMEOUT_MS = 60 * 1000;
    /**
     * One pool shared by every request. readBody hands its buffer back in finally, even when a
     * read fails.
     */
    private static final BufferPool POOL = new BufferPool(64 * 1024);

    private final int method;
    private final String url;
    private final Listener listener;
    private RetryPolicy retryPolicy;
    private Object tag;
    /**
     * Volatile because cancel may come from any thread while a worker reads the flag in
     * RequestQueue.perform.
     */
    private volatile boolean canceled;

    public Request(String url, Listener listener) {
        // Method -1 is the old-style GET.
        this(-1, url, listener);
    }

    public Request(int method, String url, Listener listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    /** Sets the defaults that a subclass may then replace. */
    protected void initialize() {
        // The constructor does not call initialize. Until initialize or setRetryPolicy runs,
        // retryPolicy is null and getTimeoutMs falls back to 60 s.
        retryPolicy = new RetryPolicy(DEFAULT_TIMEOUT_MS, 0);
        canceled = false;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public Listener getListener() {
        return listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        // This only stops a request that has not started: RequestQueue checks the flag once,
        // before sending.
        canceled = true;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeoutMs() {
        // The value is in milliseconds.
        return retryPolicy == null ? DEFAULT_TIMEOUT_MS : retryPolicy.getTimeout();
    }

    public static String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public abstract void deliverResponse(int statusCode, Object response);

    public void deliverError(RequestError error) {
        // SDK errors are routed to the IobsError overload so a subclass overriding it sees them.
        // With no listener, the error is dropped.
        if (error instanceof IobsError) {
            deliverError((IobsError) error);
        } else if (listener != null) {
            listener.onError(error);
        }
    }

    public void deliverError(IobsError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /** Reads the whole reply body into memory. */
    public byte[] readBody(HttpResponse response, ProgressListener progress) throws IOException, ResponseException {
        final HttpEntity entity = response.getEntity();
        final InputStream in = entity == null ? null : entity.getContent();
        // With no entity or no content the body is empty, never null.
        if (in == null) {
            return new byte[0];
        }
        // An unknown content length (-1) becomes 0 as the starting size.
        final PooledOutputStream out = new PooledOutputStream(POOL, (int) Math.max(entity.getContentLength(), 0));
        final byte[] buffer = POOL.getBuf(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Consuming the entity releases the connection even when reading failed.
            entity.consumeContent();
            POOL.returnBuf(buffer);
            out.close();
        }
    }

    /** Writes the request body; by default the bytes of getBody(). */
    public void writeBody(OutputStream out) throws IOException, AuthFailureError {
        final byte[] body = getBody();
        // A null body writes nothing.
        if (body != null) {
            out.write(body);
        }
    }
}
