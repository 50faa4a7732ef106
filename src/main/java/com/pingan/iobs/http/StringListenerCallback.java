/*
 * Forwards request results to an optional RequestListener without calling into the manager.
 * Progress passes through. Response and success bodies are cast to String and reported with the
 * reply status or 200. Failures report the exception message with its response info. A null
 * listener, or a null error, means nothing is reported.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class StringListenerCallback extends RequestCallback {
    final RequestManager manager;
    final RequestListener listener;

    StringListenerCallback(final RequestManager manager, final RequestListener listener){
        this.manager = manager;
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
        final String str = (String)context;

        if (listener != null) {
            listener.onSuccess(status, str);
        }
    }

    @Override
    public final void onFailure(final RequestException e) {
        if (listener != null && e != null) {
            // Appending an empty string turns a null message into the text null.
            listener.onError(e.getMessage() + "", e.responseInfo);
        }
    }

    @Override
    public final void onSuccess(final Object success) {
        final String str = (String)success;

        if (listener != null) {
            listener.onSuccess(200, str);
        }
    }

}
