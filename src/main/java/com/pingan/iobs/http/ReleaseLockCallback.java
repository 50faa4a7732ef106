/*
 * Ends a request tracked by RequestManager. Every outcome first calls releaseLock and
 * removeRequest for key, then informs the listener if one is set. Responses and successes pass the
 * body cast to String, with successes reported as status 200. Failures pass the exception's
 * toString and its response info.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class ReleaseLockCallback extends RequestCallback {
    final RequestManager manager;
    final String key;
    final RequestListener listener;

    ReleaseLockCallback(final RequestManager manager, final String key, final RequestListener listener) {
        this.manager = manager;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void onProgress(double offset, double total) {
        if (listener != null) {
            listener.onProgress(offset, total);
        }
    }

    @Override
    public final void onResponse(final int status, final Object context) {
        // The body must be a String or null, because the cast runs before the lock is released.
        final String result = (String) context;
        // The lock and the request entry are cleared before the listener runs, so a listener that
        // calls back into the manager already sees them cleared.
        manager.releaseLock();
        manager.removeRequest(key);

        if (listener != null) {
            listener.onSuccess(status, result);
        }
    }

    @Override
    public final void onFailure(final RequestException e) {
        manager.releaseLock();
        manager.removeRequest(key);


        if (listener != null && e != null) {
            listener.onError(e.toString() + "", e.responseInfo);
        }
    }

    @Override
    public final void onSuccess(final Object success) {
        final String result = (String) success;
        manager.releaseLock();
        manager.removeRequest(key);

        if (listener != null) {
            listener.onSuccess(200, result);
        }
    }
}
