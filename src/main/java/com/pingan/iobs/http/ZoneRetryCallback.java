/*
 * Wraps the caller's callback for a form upload sent through RequestManager.postForm. Failures are
 * retried on another host with the same files, headers, params and mode. When the first form part
 * is backed by a File, its path is released on a response or a final failure. It is not released
 * before a retry, so it stays held while being resent. Success values pass straight through with
 * no release.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.NonRetryableException;
import com.pingan.iobs.exception.RequestException;
import com.pingan.iobs.models.FormFile;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

final class ZoneRetryCallback extends RequestCallback {
    final RequestManager manager;
    final RequestCallback callback;
    final FormFile[] files;
    final int attempt;
    final Configuration config;
    final String zoneKey;
    final String fileName;
    final String bucket;
    final HashMap headers;
    final HashMap params;
    final int mode;

    ZoneRetryCallback(final RequestManager manager,
                      final RequestCallback callback,
                      final FormFile[] files,
                      final int attempt,
                      final Configuration config,
                      final String zoneKey,
                      final String fileName,
                      final String bucket,
                      final HashMap headers,
                      final HashMap params,
                      final int mode) {
        this.manager = manager;
        this.callback = callback;
        this.files = files;
        this.attempt = attempt;
        this.config = config;
        this.zoneKey = zoneKey;
        this.fileName = fileName;
        this.bucket = bucket;
        this.headers = headers;
        this.params = params;
        this.mode = mode;
    }

    @Override
    public final void onProgress(double offset, double total) {
        // Forwards total divided by offset, times 100, as the second argument, with 100 as the
        // first.
        callback.onProgress(100.0, (float)(1.0 * total / offset) * 100);
    }

    @Override
    public final void onResponse(final int code, Object obj) {
        // The guard allows a null array, a null first entry and a part whose getFile returns null;
        // none of these releases a path.
        if(files != null && files[0] != null && files[0].getFile() != null) {
            RequestManager.releaseFile(files[0].getFile().getPath());
        }
        callback.onResponse(code, obj);
    }

    @Override
    public final void onFailure(final RequestException error) {
        // Non-retryable errors release the file and go straight to the caller.
        if (error instanceof NonRetryableException) {
            if(files != null && files[0] != null && files[0].getFile() != null) {
                RequestManager.releaseFile(files[0].getFile().getPath());
            }
            callback.onFailure(error);
        } else if (attempt >= config.retryMax) {
            if(files != null && files[0] != null && files[0].getFile() != null) {
                RequestManager.releaseFile(files[0].getFile().getPath());
            }
            callback.onFailure(error);
        } else {
            // zoneKey, the host just used, goes to upHost with the zone's domain list and host
            // option to choose the next host.
            final String zone = config.zone.upHost(config.zone.upDomains, config.hostOption, zoneKey);
            try {
                manager.postForm(fileName, zone, bucket, headers, config, callback, params, files, attempt + 1, mode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onSuccess(Object success) {
        callback.onSuccess(success);
    }
}
