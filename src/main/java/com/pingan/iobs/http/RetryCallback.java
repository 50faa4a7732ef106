/*
 * Wraps the caller's callback for a request sent through RequestManager.sendRequest and retries
 * failures on another host. Progress, responses and successes pass through unchanged. A response,
 * a success or a final failure also removes key from the manager's tracked requests. A retry calls
 * sendRequest again with the same key, file name, bucket and extra, and with attempt raised by
 * one.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

final class RetryCallback extends RequestCallback {
    final RequestManager manager;
    final RequestCallback callback;
    final String key;
    final int attempt;
    final Configuration config;
    final String zoneKey;
    final String fileName;
    final String bucket;
    final String extra;

    RetryCallback(final RequestManager manager,
                  final RequestCallback callback,
                  final String key,
                  final int attempt,
                  final Configuration config,
                  final String zoneKey,
                  final String fileName,
                  final String bucket,
                  final String extra) {
        this.manager = manager;
        this.callback = callback;
        this.key = key;
        this.attempt = attempt;
        this.config = config;
        this.zoneKey = zoneKey;
        this.fileName = fileName;
        this.bucket = bucket;
        this.extra = extra;
    }

    @Override
    public final void onProgress(double offset, double total) {
        callback.onProgress(offset, total);
    }

    @Override
    public final void onResponse(final int code, Object obj) {
        callback.onResponse(code, obj);
        manager.removeRequest(key);
    }

    @Override
    public final void onFailure(final RequestException error) {
        // Retries continue while attempt is below config.retryMax. Example: retryMax 2 sends
        // attempts 0, 1 and 2, then fails. key stays tracked while a retry is pending.
        if (attempt >= config.retryMax) {
            callback.onFailure(error);
            manager.removeRequest(key);
        } else {
            // zoneKey, the host just used, goes to upHost with the domain list and host option to
            // pick the next host.
            final String zone = config.zone.upHost(config.zone.upDomains, config.hostOption, zoneKey);
            manager.sendRequest(key, zone, fileName, config, callback, bucket, extra, attempt + 1);
        }
    }

    @Override
    public final void onSuccess(Object success) {
        callback.onSuccess(success);
        manager.removeRequest(key);
    }
}
