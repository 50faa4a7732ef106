package com.fintech.fps.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the FPS file service client (vendor SDK, not served). chunkUpload sends the whole
 * file in one POST to {host}/upload?appKey=...&name=... and hands on the reply: code 0 with a
 * docId is success, any other code (or an HTTP/network failure, code -1) is a failure with the
 * reply's message. Results come on the main thread.
 */
public enum LiteFps {
    INSTANCE;

    public Service chunkUpload(final File file, final String host, final String appKey, final String secret,
                               final InfoCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String message;
                JSONObject reply = null;
                try {
                    URL url = new URL(host + "/upload?appKey=" + URLEncoder.encode(appKey, "UTF-8")
                            + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("X-Secret", secret == null ? "" : secret);
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        copy(in, out);
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                        if (in != null) copy(in, body);
                    }
                    reply = new JSONObject(body.toString("UTF-8"));
                    code = reply.optInt("code", -1);
                    message = reply.optString("message");
                } catch (Exception e) {
                    message = String.valueOf(e.getMessage());
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final int finalCode = code;
                final String finalMessage = message;
                final JSONObject finalReply = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCode == 0) {
                            callback.success(finalReply.optString("docId"), finalReply);
                        } else {
                            callback.fail(finalCode, finalMessage, finalReply);
                        }
                    }
                });
            }
        });
        worker.start();
        return new Service() {
            @Override
            public void cancel() {
                worker.interrupt();
            }
        };
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
