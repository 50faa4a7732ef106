package com.pingan.iobs.http;

import android.content.Context;

import com.pingan.iobs.Request;
import com.pingan.iobs.RequestQueue;
import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.models.FormFile;
import com.pingan.iobs.net.FileDownloadRequest;
import com.pingan.iobs.net.HurlStack;
import com.pingan.iobs.net.MultipartRequest;
import com.pingan.iobs.net.MultipartStreamRequest;
import com.pingan.iobs.net.StringRequest;
import com.pingan.iobs.util.CipherHelper;
import com.pingan.iobs.util.FileCryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point of the upload client. Uploads run one at a time (the lock): a file of up to one 4 MB
 * block goes up as one form post, a bigger one in blocks and slices (ResumableUploadTask), or as
 * one streamed post when there is no recorder to resume from. Files made on the way (encrypted or
 * compressed copies, encrypted downloads) are deleted once they are no longer needed.
 */
public final class RequestManager {
    /**
     * 4 MB, the block size. A file at or below it goes up as a single form post.
     */
    private static final long FORM_LIMIT = 4194304;
    private static final RequestManager INSTANCE = new RequestManager();
    /**
     * Paths of files the manager made itself; deleteFile removes only these. Synchronized because
     * caller, worker and callback threads all touch it.
     */
    private static final Set<String> tempFiles = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Maps key to local path. A key's presence means active; isCancelled relies on removal.
     */
    private final Map<String, String> requests = new ConcurrentHashMap<String, String>();
    /**
     * Guarded by this, together with locked.
     */
    private final LinkedList<Runnable> waiting = new LinkedList<Runnable>();
    /**
     * A single thread. The lock is held until releaseLock, not merely until the runnable returns.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();
    private boolean locked;
    private RequestQueue queue;
    private File cacheDir;

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any request, since queue is otherwise null. The queue is made once, but
     * cacheDir is replaced on each call.
     */
    public synchronized void init(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new HurlStack());
        }
        cacheDir = context.getCacheDir();
    }

    public RequestQueue getRequestQueue(String url) {
        // url is ignored; all requests share one queue.
        return queue;
    }

    /** Uploads the file at path as bucket/key; the listener gets the server's JSON reply. */
    public void uploadFile(String bucket, String key, String path, String token, Configuration config, RequestListener listener) {
        final File file = new File(path);
        // The inner overload takes key before bucket. prefix + suffix rebuilds path, so the
        // caller's file is not marked temporary.
        uploadFile(key, bucket, token, file, file.getParent() + File.separator, file.getName(), config, listener);
    }

    /** Uploads the file encrypted with secret (AES, at most 16 bytes). */
    public void uploadEncryptedFile(String bucket, String key, String path, String token, String secret, Configuration config, RequestListener listener) {
        final File file = new File(path);
        // Registered before encryption starts, so isCancelled stays false while the copy is being
        // made.
        requests.put(key, path);
        FileCryptoUtils.encryptFileAsync(file, secret, new EncryptedUploadCallback(this, key, bucket, token,
                file.getParent() + File.separator, file.getName(), config, listener));
    }

    /** Uploads a JPEG copy of the image scaled to percent (0..1] of its size. */
    public void uploadImage(String bucket, String key, String path, String token, float percent, Configuration config, RequestListener listener) {
        final File file = new File(path);
        final File target = new File(cacheDir, "compress_" + file.getName());
        requests.put(key, path);
        CipherHelper.compressImageAsync(path, target.getPath(), percent, new ImageCompressCallback(this, key, target, bucket, token,
                file.getParent() + File.separator, file.getName(), config, listener));
    }

    /**
     * Uploads file, which may be a copy made from the caller's file at prefix + suffix; token is the
     * upload token.
     */
    void uploadFile(final String key, final String bucket, final String token, final File file, final String prefix,
                    final String suffix, final Configuration config, final RequestListener listener) {
        // A file whose path differs from prefix + suffix is a copy made here, so it is marked for
        // deletion. The caller's own file never is.
        if (!file.getPath().equals(new File(prefix + suffix).getPath())) {
            tempFiles.add(file.getPath());
        }
        final UploadToken uploadToken = UploadToken.parse(token);
        // On a bad token the copy is deleted and the key dropped. The listener is told on the
        // caller's thread with a null response, and the lock is never taken.
        if (uploadToken == null) {
            releaseFile(file.getPath());
            requests.remove(key);
            listener.onError("invalid upload token", null);
            return;
        }
        // The key now maps to the path actually sent, which may be the copy.
        requests.put(key, file.getPath());
        // Uploads start one at a time. The next waiting one starts only when releaseLock is
        // called.
        runLocked(new Runnable() {
            @Override
            public void run() {
                // Resumable only for files above 4 MB with a recorder. Above 4 MB without one, the
                // file is streamed as one post.
                if (file.length() > FORM_LIMIT && config.recorder != null) {
                    new ResumableUploadTask(key, config, file, bucket, key, uploadToken,
                            new StatusErrorCallback(RequestManager.this, key, listener)).run();
                    return;
                }
                final HashMap<String, String> headers = new HashMap<String, String>();
                // The token goes out twice: as this header, and as the query parameter that
                // postForm reads from params.
                headers.put("Authorization", "UpToken " + token);
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                final RequestCallback callback = new ReleaseLockCallback(RequestManager.this, key, listener);
                try {
                    if (file.length() <= FORM_LIMIT) {
                        // The whole file, at most 4 MB, is held in memory, so the copy can be
                        // released right after.
                        final byte[] data = readFile(file);
                        releaseFile(file.getPath());
                        postForm(key, config.zone.upHost(config.zone.upDomains, config.hostOption, null), bucket, headers, config, callback,
                                params, new FormFile[]{new FormFile(suffix, data, data.length, "file", null)}, 0, 0);
                    } else {
                        postForm(key, config.zone.upHost(config.zone.upDomains, config.hostOption, null), bucket, headers, config, callback,
                                params, new FormFile[]{new FormFile(suffix, file, "file", null)}, 0, 1);
                    }
                } catch (IOException e) {
                    // A read failure reaches the callback as a RequestError without a reply, which
                    // RequestCallback treats as retryable.
                    callback.onError(new com.pingan.iobs.error.RequestError(e.toString()));
                }
            }
        });
    }

    /** Posts the files to {host}/upload/{bucket}/{fileName}; mode 0 sends byte arrays, 1 streams a file. */
    void postForm(String fileName, String host, String bucket, HashMap headers, Configuration config, RequestCallback callback,
                  HashMap params, FormFile[] files, int attempt, int mode) throws UnsupportedEncodingException {
        // fileName is the object key, escaped as one segment: key "a b.jpg" in bucket "bkt" gives
        // {host}/upload/bkt/a%20b.jpg?token=….
        final String url = String.format(Locale.ENGLISH, "%s/upload/%s/%s?token=%s", host, bucket,
                encodePath(fileName), params.get("token"));
        // Gets everything needed to call postForm again with a later attempt.
        final ZoneRetryCallback retry = new ZoneRetryCallback(this, callback, files, attempt, config, host, fileName, bucket, headers, params, mode);
        final Request request;
        if (mode == 0) {
            // Byte arrays can be sent again as they are on every attempt.
            request = new MultipartRequest(url, retry, headers, config, files);
        } else {
            // a stream is read once: each attempt opens the file again
            final FormFile[] fresh = {new FormFile(files[0].getFilname(), files[0].getFile(), "file", null)};
            request = new MultipartStreamRequest(url, retry, headers, config, fresh);
        }
        request.setTag(fileName);
        queue.add(request);
    }

    /**
     * Downloads bucket/key into dir + name, going on from an earlier partial download; with a
     * secret the object is taken as encrypted and decrypted into dir + name.
     */
    public void downloadFile(String bucket, String key, String dir, String name, String token, String secret,
                             Configuration config, RequestListener listener) {
        // Registered under the key with the final destination path.
        requests.put(key, dir + name);
        // Downloads use the same up host as uploads.
        final String host = config.zone.upHost(config.zone.upDomains, config.hostOption, null);
        if (secret == null) {
            sendRequest(key, host, dir + name, config, new CleanupListenerCallback(this, listener, dir, name), bucket, token, 0);
        } else {
            final String encrypted = "encry_" + name;
            // Marked temporary so it can be deleted once decrypted.
            tempFiles.add(dir + encrypted);
            // DecryptFileCallback hands (file, key, iv) to decryptFileAsync(source, destName, key)
            sendRequest(key, host, dir + encrypted, config, new DecryptFileCallback(this, dir, encrypted, name, secret,
                    new CleanupListenerCallback(this, listener, dir, encrypted)), bucket, token, 0);
        }
    }

    /** One download attempt of bucket/key into the local path fileName; extra is the token. */
    void sendRequest(String key, String host, String fileName, Configuration config, RequestCallback callback, String bucket,
                     String extra, int attempt) {
        final String url = String.format(Locale.ENGLISH, "%s/download/%s/%s?token=%s", host, bucket, encodePath(key), extra);
        final FileDownloadRequest request = new FileDownloadRequest("", fileName, config, url,
                new RetryCallback(this, callback, key, attempt, config, host, fileName, bucket, extra));
        request.setTag(key);
        // Resumes from the bytes already in fileName + ".tmp": 1 048 576 bytes give "Range:
        // bytes=1048576-". A missing file has length 0, so no Range is sent.
        final long done = new File(fileName + ".tmp").length();
        queue.add(request, done > 0 ? Collections.singletonMap("Range", "bytes=" + done + "-")
                : Collections.<String, String>emptyMap());
    }

    /** Asks the server about bucket/key; the listener gets its JSON reply. */
    public void getFileInfo(String bucket, String key, String token, Configuration config, RequestListener listener) {
        final String host = config.zone.upHost(config.zone.upDomains, config.hostOption, null);
        // Not registered in requests and not under the lock.
        queue.add(new StringRequest(String.format(Locale.ENGLISH, "%s/stat/%s/%s?token=%s", host, bucket, encodePath(key), token),
                new StringListenerCallback(this, listener)));
    }

    /** A request no longer registered under key counts as cancelled. */
    public boolean isCancelled(String key) {
        // A key that was never registered also counts as cancelled.
        return !requests.containsKey(key);
    }

    public void removeRequest(String key) {
        requests.remove(key);
    }

    private synchronized void runLocked(Runnable start) {
        // The first caller takes the lock and runs; later ones wait in order.
        if (locked) {
            waiting.add(start);
        } else {
            locked = true;
            tasks.execute(start);
        }
    }

    /** Ends the running upload and starts the next waiting one. */
    public void releaseLock() {
        final Runnable next;
        synchronized (this) {
            next = waiting.poll();
            // The lock passes straight to the next waiting upload. It stays set while one waits,
            // so a concurrent runLocked queues rather than jumping ahead.
            locked = next != null;
        }
        if (next != null) {
            // Started outside the monitor.
            tasks.execute(next);
        }
    }

    /** Drops a file the manager made (a copy, an encrypted download); other files are left alone. */
    public static void releaseFile(String path) {
        // Accepts any path; paths the manager did not make are ignored.
        deleteFile(path);
    }

    public static void deleteFile(String path) {
        // remove succeeds once per registration, so a path is deleted at most once.
        if (tempFiles.remove(path)) {
            new File(path).delete();
        }
    }

    /** Escapes an object key as one URL path segment, a space as %20. */
    static String encodePath(String key) {
        try {
            // URLEncoder does form encoding, so '/' also becomes %2F: "dir/a b" gives
            // "dir%2Fa%20b".
            return URLEncoder.encode(key, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // Callers pass files of at most 4 MB, so the length fits an int.
        final byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
        }
        return data;
    }
}
