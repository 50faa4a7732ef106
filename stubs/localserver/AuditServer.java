package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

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
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the audit back end (the f2f REST API), which is not available here: a small HTTP
 * server on 127.0.0.1 (ephemeral port; its base URL is what the app passes as auditBaseUrl). It
 * answers what com.gallarix.auditsdk sends, in the back end's envelope {code, message, data}
 * (code "000000" is success):
 * <ul>
 * <li>getAppToken: a fresh app token for the one api key it knows; every call needs the
 * Authorization header it was given, else code 900001 (auth token invalid);</li>
 * <li>storage/info: the audit config for a valid app token: storage type, upload host and bucket,
 * the video server (this server's own address: the video SDK stand-in only checks that it takes a
 * connection) and the page path /h5/audit.html, which it also serves;</li>
 * <li>query/question: the question the agent has put up ({@link #ask}), or none;</li>
 * <li>storage/token: an upload token for the storage server, valid one hour;</li>
 * <li>call/video, cancel, push/location, event/record, saveFileUploadStatus, feedback,
 * file/upload, and /upload (the FPS file service): recorded and acknowledged.</li>
 * </ul>
 * Calls with an app token it did not give out get code 100002. Every request is recorded
 * ("METHOD path" and its body) so a run can read back what the app sent. It stops itself after
 * two minutes.
 */
public final class AuditServer {
    private final HttpServer server;
    private final String apiKey;
    private final String authorization;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> bodies = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile String storageType = "iobs";
    private volatile String uploadHost = "";
    private volatile JSONObject question;

    public AuditServer(String apiKey, String authorization) throws IOException {
        this.apiKey = apiKey;
        this.authorization = authorization;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "audit-stand-in");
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

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The storage the config names ("iobs", "obs", "fps") and its host. */
    public void storage(String type, String host) {
        storageType = type;
        uploadHost = host;
    }

    /** The agent puts up a question (the data of a query/question reply); null takes it down. */
    public void ask(JSONObject item) {
        question = item;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose "METHOD path" starts with prefix, oldest first. */
    public List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith(prefix)) found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        String name = ex.getRequestMethod() + " " + path;
        bodies.put(name, body);
        requests.add(name);
        try {
            if (path.equals("/h5/audit.html")) {
                send(ex, 200, "text/html", "<html><body>audit</body></html>");
                return;
            }
            if (path.equals("/upload")) {
                send(ex, 200, "application/json", new JSONObject().put("code", 0)
                        .put("docId", UUID.randomUUID().toString()).toString());
                return;
            }
            if (!authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, "900001", "auth token invalid", null);
                return;
            }
            if (path.equals("/f2f/api/getAppToken")) {
                if (!apiKey.equals(query.get("appKey"))) {
                    reply(ex, "100001", "unknown appKey", null);
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    reply(ex, "000000", "ok", token);
                }
                return;
            }
            String token = query.containsKey("token") ? query.get("token") : tokenOf(body);
            if (!tokens.contains(token)) {
                reply(ex, "100002", "token invalid", null);
                return;
            }
            switch (path) {
                case "/f2f/api/sdk/file/storage/info":
                    int port = server.getAddress().getPort();
                    reply(ex, "000000", "ok", new JSONObject()
                            .put("config", new JSONObject().put("storageType", storageType).put("uploadHost", uploadHost)
                                    .put("bucket", "audit").put("accessKey", "ak").put("secretKey", "sk"))
                            .put("anychat", new JSONObject().put("host", "127.0.0.1").put("port", String.valueOf(port)))
                            .put("auditPage", new JSONObject().put("sdkUrl", "/h5/audit.html")));
                    break;
                case "/f2f/sdk/audit/query/question":
                    reply(ex, "000000", "ok", question);
                    break;
                case "/f2f/api/sdk/file/storage/token":
                    String scope = "{\"scope\":\"audit\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                    reply(ex, "000000", "ok", "ak:sign:" + Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(scope.getBytes(StandardCharsets.UTF_8)));
                    break;
                case "/f2f/sdk/audit/call/video":
                case "/f2f/sdk/audit/cancel":
                case "/f2f/sdk/audit/push/location":
                case "/f2f/sdk/audit/event/record":
                case "/f2f/file/saveFileUploadStatus":
                case "/f2f/audit/feedback":
                case "/file/upload":
                    reply(ex, "000000", "ok", "ok");
                    break;
                default:
                    send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    /** The token of a JSON body ({"token": ...}) or a form body (token=...). */
    private static String tokenOf(String body) {
        try {
            return new JSONObject(body).optString("token");
        } catch (JSONException e) {
            return params(body).get("token");
        }
    }

    private static void reply(HttpExchange ex, String code, String message, Object data) throws IOException, JSONException {
        JSONObject json = new JSONObject().put("code", code).put("message", message);
        if (data != null) json.put("data", data);
        send(ex, 200, "application/json;charset=UTF-8", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                    // a malformed pair is left out
                }
            }
        }
        return map;
    }
}
