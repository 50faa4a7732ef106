/*
 * Finishes a tracked request by calling releaseLock and removeRequest for key on every outcome,
 * then notifying the optional listener. Response bodies and success values are cast to String and
 * passed on with the reply status, or with 200 for onSuccess. Failures pass the exception's
 * toString, so the text starts with the exception class name, and pass its response info.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class ReleaseLockStringCallback extends RequestCallback {
    final RequestManager manager;
    final String key;
    final RequestListener listener;

    ReleaseLockStringCallback(final RequestManager manager, final String key, final RequestListener listener) {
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
        // The body must be a String or null, since the cast happens before the manager is cleaned
        // up.
        final String str = (String) context;
        manager.releaseLock();
        manager.removeRequest(key);

        if (listener != null) {
            listener.onSuccess(status, str);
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
    public final void onSuccess(Object success) {
        final String str = (String) success;
        manager.releaseLock();
        manager.removeRequest(key);

        if (listener != null) {
            listener.onSuccess(200, str);
        }
    }
}
