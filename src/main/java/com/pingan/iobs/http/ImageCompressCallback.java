/*
 * Continues an upload after image compression. On success it uploads the file given at
 * construction through RequestManager.uploadFile, or deletes that file if the upload under key has
 * been cancelled. The value passed to onSuccess is ignored, so the stored file is what gets
 * uploaded. Compression failures and exceptions from starting the upload both reach the listener
 * with one fixed message and no response info.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

import java.io.File;

final class ImageCompressCallback extends RequestCallback {
    final RequestManager manager;
    final String key;
    final File file;
    final String bucket;
    final String zone;
    final String prefix;
    final String suffix;
    final Configuration config;
    final RequestListener listener;

    ImageCompressCallback(final RequestManager manager, final String key, final File file, final String bucket, final String zone, final String prefix, final String suffix, final Configuration config, final RequestListener listener) {
        this.manager = manager;
        this.key = key;
        this.file = file;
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
        // The error's own message and response info are dropped here; the listener gets only the
        // fixed text.
        listener.onError("图片压缩错误", null);
    }

    @Override
    public void onSuccess(Object obj) {
        try {
            if (manager.isCancelled(key)) {
                //验证是否已被取消
                file.delete();
            } else {
                manager.uploadFile(key, bucket, zone, file, prefix, suffix, config, listener);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            listener.onError("图片压缩错误", null);
        }
    }
}
