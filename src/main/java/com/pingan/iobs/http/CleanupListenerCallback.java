/*
 * Adapts request callbacks to a RequestListener and frees the file held under prefix plus suffix
 * once the request ends. Progress and responses go straight to the listener when one is set.
 * Failure and success both call RequestManager.releaseFile with the joined path, and failure also
 * reports the exception message.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class CleanupListenerCallback extends RequestCallback<Object> {
    final RequestManager manager;
    final RequestListener listener;
    final String prefix;
    final String suffix;

    CleanupListenerCallback(final RequestManager manager, final RequestListener listener, final String prefix, final String suffix) {
        this.manager = manager;
        this.listener = listener;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public final void onProgress(final double offset, final double total) {
        if (listener != null) {
            listener.onProgress(offset, total);
        }
    }

    @Override
    public final void onResponse(final int status, final Object context) {
        if (listener != null) {
            // A response reports its status with an empty body. The file is released only in
            // onFailure and onSuccess, not here.
            listener.onSuccess(status, "");
        }
    }

    @Override
    public final void onFailure(final RequestException e) {
        RequestManager.releaseFile(prefix + suffix);
        if (listener != null && e != null) {
            // Appending an empty string turns a null message into the text null, so the listener
            // never receives a null message.
            listener.onError(e.getMessage() + "", e.responseInfo);
        }
    }

    @Override
    public final void onSuccess(final Object success) {
        if (listener != null) {
            listener.onSuccess(200, "");
        }
        RequestManager.releaseFile(prefix + suffix);

    }
}
