package com.ixreza.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ixreza.agent.android.util.RequestSender;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * The crash log file upload: a copied log tail waiting for a crash id goes to the crash-log URL as multipart,
 * to a small stand-in of the file server on 127.0.0.1, and is dropped once the server answers 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashLogUploaderTest {
    @Test
    public void copiedLogTailIsPostedAsMultipartAndDroppedOn200() throws Exception {
        Context context = RequestSender.getAppContext();
        // The file name is the preferences key below, which is how the entry finds its file.
        File tail = new File(context.getCacheDir(), "1797000000000000");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(tail))) {
            out.write("12:00:01 app: saving invoice\n".getBytes(StandardCharsets.UTF_8));
        }
        // what uploadPendingLogs leaves for a saved crash: crash id and the copied tail
        context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE).edit()
                .putString(tail.getName(), "crash-guid-1#" + tail.getPath()).commit();

        // Filled on the server thread; read only after the latch and server.stop.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        CountDownLatch posted = new CountDownLatch(1);
        // Port 0 takes any free port on the loopback interface.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobileapi/uploadfile", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            // -1 announces an empty response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            // Counted down after close, so the await returns only once the 200 has been sent.
            posted.countDown();
        });
        server.start();
        try {
            CrashLogUploader.startUpload("http://127.0.0.1:" + server.getAddress().getPort() + "/mobileapi/uploadfile");
            assertTrue(posted.await(10, TimeUnit.SECONDS));
            // The tail is deleted after the 200 arrives, on the uploader's side, so poll up to 100
            // × 20 ms = 2 s.
            for (int i = 0; i < 100 && tail.exists(); i++) {
                Thread.sleep(20);
            }
        } finally {
            // Stopped in finally, so a failed await does not leave the port bound.
            server.stop(0);
        }
        // ISO-8859-1 maps every byte to one char, so the gzip bytes decode without error and the
        // ASCII markers can be searched.
        String body = received.toString("ISO-8859-1");
        assertTrue(body, body.contains("crash-guid-1") && body.contains("name=\"crashlog\""));
        assertFalse(tail.exists());
        assertFalse(context.getSharedPreferences("CrashLogUpdateTask", Context.MODE_PRIVATE).contains(tail.getName()));
    }
}
