/*
 * Finishes a tracked request. Every outcome calls releaseLock and removeRequest for key before the
 * optional listener hears of it. Bodies are cast to String and passed with the reply status, or
 * with 200 for onSuccess. Failure text is prefixed with the response's status code.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class StatusErrorCallback extends RequestCallback {
    final RequestManager manager;
    final String key;
    final RequestListener listener;

    StatusErrorCallback(final RequestManager manager, final String key, final RequestListener listener) {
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
            // Without response info the prefix is empty, so the message starts with a space.
            // Example: status 403 and an exception whose toString is X give "403 X".
            String statusCode = "";
            if (e.responseInfo != null) {
                statusCode = e.responseInfo.statusCode + "";
            }
            listener.onError(statusCode + " " + e.toString(), e.responseInfo);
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
