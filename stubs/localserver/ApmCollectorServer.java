package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the monitoring agent's collector server (com.ixreza), which is not available here: a small
 * HTTP server on 127.0.0.1 answering what the agent sends.
 * <ul>
 * <li>{@code GET /ip}: the IP echo, the caller's address as plain text;</li>
 * <li>{@code POST /config}: the config request (gzip when the agent sends it so) or the crash safe-guard
 * post; answers {@code {"cr":{...}}} with the module switches {@code fc}, the upload URL {@code ra}, a new
 * session id {@code si}, the monitor time, upload cycle, ping address (this server) and device key;</li>
 * <li>{@code POST /config_ex}: the targeting rules, {@code {"ld":"[]"}} (none);</li>
 * <li>{@code POST /upload?key=...}: the gzipped column JSON; answers {@code {"ur":{"rc":..,"nt":..}}};</li>
 * <li>{@code POST /crashlog}: the crash log files (the config's {@code clu}); answers 200.</li>
 * </ul>
 * The public fields are the server's settings (what its operator would configure). Every request is
 * recorded, body unpacked, so a run can read back what arrived. It stops itself after two minutes.
 */
public final class ApmCollectorServer {
    /** The port the app's shipped setting names (res/values/apm_strings.xml). */
    public static final int DEFAULT_PORT = 8418;

    /** One request as it arrived. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** HTTP status of the config answer: anything but 200 refuses the config with an empty body. */
    public volatile int configStatus = 200;
    /** Code {@code rc} of the config answer (14: no trace, the IP echo URL is sent). */
    public volatile int configCode = 0;
    /** {@code nt} of the config answer. */
    public volatile boolean configTrace = true;
    /** Modules switched on ({@code fc}). */
    public volatile List<String> modules = Arrays.asList("Net", "Crash", "Webview", "Interact", "Session", "Activity");
    /** Seconds between timer uploads ({@code rcy}). */
    public volatile int uploadCycleSec = 60;
    /** Device key {@code dk}; null leaves it out of the answer. */
    public volatile String deviceKey = "local-device-key";
    /** Code {@code rc} of the upload answer (19 and 80 are success) and its {@code nt}. */
    public volatile int uploadCode = 19;
    public volatile boolean uploadTrace = true;
    /** HTTP status of the upload answer: anything but 200 refuses the upload with an empty body. */
    public volatile int uploadStatus = 200;

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();

    public ApmCollectorServer() throws IOException {
        this(0);
    }

    public ApmCollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "apm-collector-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, 120_000);
    }

    /** For a run of the app: the collector on the port its shipped setting points at. */
    public static ApmCollectorServer start() throws IOException {
        return new ApmCollectorServer(DEFAULT_PORT);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL to give {@code withConfigUrl}. */
    public String configUrl() {
        return baseUrl() + "/config";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far whose path starts with the prefix. */
    public List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.startsWith(pathPrefix)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String path = ex.getRequestURI().getPath();
        synchronized (received) {
            received.add(new Received(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                    new String(body, StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/ip")) {
            reply(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress());
        } else if (path.startsWith("/config_ex")) {
            reply(ex, 200, "{\"ld\":\"[]\"}");
        } else if (path.startsWith("/config")) {
            if (configStatus != 200) {
                reply(ex, configStatus, "");
                return;
            }
            StringBuilder fc = new StringBuilder();
            for (String module : modules) {
                fc.append(fc.length() == 0 ? "\"" : ",\"").append(module).append('"');
            }
            reply(ex, 200, "{\"cr\":{\"rc\":" + configCode + ",\"nt\":" + configTrace
                    + ",\"si\":\"session-" + sessions.incrementAndGet() + "\",\"mt\":" + System.currentTimeMillis()
                    + ",\"ra\":\"" + baseUrl() + "/upload\",\"rcy\":[" + uploadCycleSec + "]"
                    + ",\"pa\":\"127.0.0.1:" + server.getAddress().getPort() + "\""
                    + (deviceKey == null ? "" : ",\"dk\":\"" + deviceKey + "\"")
                    + ",\"gia\":\"" + baseUrl() + "/ip\",\"clu\":\"" + baseUrl() + "/crashlog\",\"fc\":[" + fc + "]}}");
        } else if (path.startsWith("/upload")) {
            reply(ex, uploadStatus, uploadStatus != 200 ? "" : "{\"ur\":{\"rc\":" + uploadCode + ",\"nt\":" + uploadTrace + "}}");
        } else if (path.startsWith("/crashlog")) {
            reply(ex, 200, "ok");
        } else {
            reply(ex, 404, "");
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
