/*
 * Decrypts a file once the request for it has finished. The file is found at dir plus name and
 * decrypted asynchronously with the stored key and iv. The outer callback is handed to the
 * decryption, so that callback gets the final result. Progress is forwarded as is. A failed
 * request, or a file that cannot be opened, releases the path through RequestManager and reports
 * failure to the outer callback.
 */
package com.pingan.iobs.http;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.exception.RequestException;

import java.io.File;
import java.io.FileNotFoundException;

final class DecryptFileCallback extends RequestCallback {
    final RequestManager manager;
    final String dir;
    final String name;
    final String key;
    final String iv;
    final RequestCallback listener;

    DecryptFileCallback(final RequestManager manager, final String dir, final String name, final String key, final String iv, final RequestCallback listener) {
        this.manager = manager;
        this.dir = dir;
        this.name = name;
        this.key = key;
        this.iv = iv;
        this.listener = listener;
    }

    @Override
    public final void onProgress(double offset, double total) {
        this.listener.onProgress(offset, total);
    }

    @Override
    public final void onResponse(final int code, final Object data) {
        final File file = new File(dir + name);
        try {
            // The listener is passed on, so its result comes from the decryption; this class's own
            // onSuccess does nothing.
            com.pingan.iobs.util.FileCryptoUtils.decryptFileAsync(file, key, iv, listener);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            this.listener.onFailure(new RequestException("解密失败"));
            RequestManager.releaseFile(dir + name);
        }
    }

    @Override
    public final void onFailure(final RequestException error) {
        super.onFailure(error);
        RequestManager.releaseFile(dir + name);
        listener.onFailure(error);
    }

    @Override
    public final void onSuccess(Object obj) {}
}
