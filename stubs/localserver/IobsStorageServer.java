package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the IOBS storage server, which is not available here: a small HTTP server on
 * 127.0.0.1 (ephemeral port) that keeps objects in memory and answers what com.pingan.iobs sends:
 * mkblk/bput/mkfile (blocks built from slices, merged into the object), upload (one form post),
 * download (with Range) and stat. A token ("x:y:base64url JSON") whose deadline has passed is
 * refused with 401. It records each request ("METHOD path[ Range]") and stops itself after
 * two minutes.
 */
public final class IobsStorageServer {
    private static final Pattern DEADLINE = Pattern.compile("\"deadline\"\\s*:\\s*(\\d+)");
    private static final Pattern BLOCK_ID = Pattern.compile("\"blockId\"\\s*:\\s*(\\d+)");

    private final HttpServer server;
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int failAfter = -1;

    public IobsStorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "iobs-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, 120_000);
    }

    /** host:port, as a Zone takes it. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** After n more requests every request is answered 500 (a broken host); -1 never. */
    public synchronized void failAfter(int n) {
        failAfter = n;
    }

    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    public synchronized void put(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        final String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
        final Map<String, String> query = new HashMap<>();
        final String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        final String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (range == null ? "" : " " + range));
        final byte[] body = readAll(ex.getRequestBody());
        synchronized (this) {
            if (failAfter == 0) {
                reply(ex, 500, "{\"error\":\"unavailable\"}");
                return;
            } else if (failAfter > 0) {
                failAfter--;
            }
            if (!tokenValid(query.get("token"))) {
                reply(ex, 401, "{\"error\":\"expired token\"}");
                return;
            }
            final String op = p[0];
            final String name = p.length > 2 ? p[1] + "/" + p[2] : "";
            if (op.equals("mkblk")) {
                ByteArrayOutputStream block = new ByteArrayOutputStream();
                block.write(body);
                blocks.put(name + "/" + p[3], block);
                reply(ex, 200, "{\"offset\":" + body.length + "}");
            } else if (op.equals("bput")) {
                String ctx = new String(Base64.getUrlDecoder().decode(p[3]), StandardCharsets.UTF_8);
                Matcher m = BLOCK_ID.matcher(ctx);
                ByteArrayOutputStream block = m.find() ? blocks.get(name + "/" + m.group(1)) : null;
                int offset = Integer.parseInt(p[4]);
                if (block == null || block.size() < offset) {
                    reply(ex, 400, "{\"error\":\"unknown block or offset\"}");
                    return;
                }
                byte[] kept = block.toByteArray();
                block.reset();
                block.write(kept, 0, offset);
                block.write(body);
                reply(ex, 200, "{\"offset\":" + block.size() + "}");
            } else if (op.equals("mkfile")) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (int i = 1; blocks.containsKey(name + "/" + i); i++) {
                    all.write(blocks.remove(name + "/" + i).toByteArray());
                }
                if (!String.valueOf(all.size()).equals(query.get("fileSize"))) {
                    reply(ex, 400, "{\"error\":\"size mismatch\"}");
                    return;
                }
                objects.put(name, all.toByteArray());
                reply(ex, 200, "{\"key\":\"" + p[2] + "\",\"fsize\":" + all.size() + "}");
            } else if (op.equals("upload")) {
                objects.put(name, body);
                reply(ex, 200, "{\"key\":\"" + p[2] + "\",\"fsize\":" + body.length + "}");
            } else if (op.equals("stat") || op.equals("download")) {
                byte[] data = objects.get(name);
                if (data == null) {
                    reply(ex, 404, "{\"error\":\"no such object\"}");
                } else if (op.equals("stat")) {
                    reply(ex, 200, "{\"key\":\"" + p[2] + "\",\"fsize\":" + data.length + "}");
                } else {
                    int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
                    ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                    if (from > 0) {
                        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                    }
                    ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(data, from, data.length - from);
                    }
                }
            } else {
                reply(ex, 404, "{\"error\":\"unknown operation\"}");
            }
        }
    }

    private static boolean tokenValid(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3) {
            return false;
        }
        Matcher m = DEADLINE.matcher(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        return m.find() && Long.parseLong(m.group(1)) > System.currentTimeMillis() / 1000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
