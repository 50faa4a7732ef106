package com.pingan.iobs.callback;

import com.pingan.iobs.IobsLog;
import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.error.RequestError;
import com.pingan.iobs.exception.NonRetryableException;
import com.pingan.iobs.exception.RequestException;

/**
 * A Listener that also takes the result of background tasks (onSuccess) and sees every error as a
 * RequestException: a 4xx reply becomes a NonRetryableException, anything else a retryable one.
 */
public abstract class RequestCallback<T> extends Listener<T> {

    /**
     * Progress is ignored unless a subclass overrides this.
     */
    @Override
    public void onProgress(double total, double current) {
    }

    /**
     * Final so every error passes through the classification below; subclasses override onFailure
     * instead.
     */
    @Override
    public final void onError(RequestError error) {
        final NetworkResponse response = error == null ? null : error.networkResponse;
        final String message = error == null ? null : error.getMessage();
        // Only a reply with status 400–499 is non-retryable: 404 is, while 500 or no reply at all
        // (I/O failure) is not. A null error gives a RequestException with a null message.
        final RequestException e = response != null && response.statusCode >= 400 && response.statusCode < 500
                ? new NonRetryableException(message) : new RequestException(message);
        e.responseInfo = response;
        onFailure(e);
    }

    public void onFailure(RequestException error) {
        // By default this only logs, and only when IobsLog.enabled is true.
        if (IobsLog.enabled) {
            IobsLog.debug("request failed: %s", error);
        }
    }

    public abstract void onSuccess(Object success);
}
