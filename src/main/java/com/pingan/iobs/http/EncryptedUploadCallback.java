/*
 * Receives the encrypted copy of a file and uploads it through RequestManager.uploadFile with the
 * stored bucket, zone, prefix, suffix and configuration. If the upload under key was cancelled
 * meanwhile, the encrypted file is deleted instead. Errors from encryption, and exceptions from
 * starting the upload, reach the listener's onError.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

import java.io.File;

final class EncryptedUploadCallback extends RequestCallback {
    final RequestManager manager;
    final String key;
    final String bucket;
    final String zone;
    final String prefix;
    final String suffix;
    final Configuration config;
    final RequestListener listener;

    EncryptedUploadCallback(final RequestManager manager, final String key, final String bucket, final String zone, final String prefix, final String suffix, final Configuration config, final RequestListener listener) {
        this.manager = manager;
        this.key = key;
        this.bucket = bucket;
        this.zone = zone;
        this.prefix = prefix;
        this.suffix = suffix;
        this.config = config;
        this.listener = listener;
    }

    @Override
    public void onResponse(final int code, final Object data) {}

    @Override
    public void onFailure(final RequestException error) {
        super.onFailure(error);
        // A null error is not forwarded, so the listener hears nothing in that case.
        if(error != null) {
            listener.onError(error.getMessage(), error.responseInfo);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // The success value must be the encrypted File; the cast sits outside the try block.
        final File file = (File) obj;
        try {
            if (manager.isCancelled(key)) { //验证是否已被取消
                file.delete();
            } else {
                manager.uploadFile(key, bucket, zone, file, prefix, suffix, config, listener);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            listener.onError("加密文件上传错误", null);
        }
    }
}
