package com.fenrenix.push.stub;

import com.fenrenix.push.service.pb.Pb;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the push gateway and its long-connection server (the vendor's servers are not here).
 * Both listen on 127.0.0.1 only. HTTP: "/api/q/a/{did}" answers the TCP "host:port"; "/api/.../authsms"
 * answers {"code": a fresh 6-digit code} or {"err"} without a mobile; every other "/api/" call is
 * accepted ("ok") unless its "app" is not 24 lowercase hex (400). Each call is kept in requests as
 * "METHOD path params". TCP: frames of 4-byte length + type byte (0 Msg, 1 Ping, 2 Ack) + protobuf
 * (src/main/proto/push.proto); a Ping is answered with a Ping, push() sends a Msg to every client,
 * Acks are kept in acks. The app reaches it with MPUSH_GATEWAY "LOCAL_GATEWAY" and the system
 * property "mpush.local.port" = httpPort().
 */
public class LocalPushGateway {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public final List<String> pings = new CopyOnWriteArrayList<String>();
    public final List<String> acks = new CopyOnWriteArrayList<String>();
    private final List<DataOutputStream> clients = new CopyOnWriteArrayList<DataOutputStream>();
    private final Random random = new Random();
    private HttpServer http;
    private ServerSocket tcp;
    private int counter;

    /** Starts both servers on free ports of 127.0.0.1. */
    public LocalPushGateway start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        http.start();
        daemon(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        return this;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int clientCount() {
        return clients.size();
    }

    public void stop() {
        http.stop(0);
        try {
            tcp.close();
            for (DataOutputStream c : clients) c.close();
        } catch (IOException e) {
            // closing anyway
        }
        clients.clear();
    }

    /** Sends a push (tp 0 notice, 1 pass-through) with the JSON body to every client; returns its id. */
    public synchronized String push(int tp, String json) throws IOException {
        String id = "m" + (++counter);
        Pb.Msg msg = Pb.Msg.newBuilder().setId(id).setCt(System.currentTimeMillis())
                .setTp(Pb.MsgType.forNumber(tp)).setD(ByteString.copyFromUtf8(json)).build();
        for (DataOutputStream c : clients) write(c, 0, msg.toByteArray());
        return id;
    }

    private void answer(HttpExchange ex) throws IOException {
        String params = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) params = read(ex.getRequestBody());
        params = params == null ? "" : params;
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path + " " + URLDecoder.decode(params, "UTF-8"));
        int status = 200;
        String body = "ok";
        String app = param(params, "app");
        if (app != null && !app.matches("^[a-f0-9]{24}$")) {
            status = 400;
            body = "bad app";
        } else if (path.startsWith("/api/q/a/")) {
            body = "127.0.0.1:" + tcp.getLocalPort();
        } else if (path.endsWith("/authsms")) {
            body = param(params, "mobile") == null || param(params, "mobile").isEmpty()
                    ? "{\"err\":\"mobile required\"}" : "{\"code\":\"" + (100000 + random.nextInt(900000)) + "\"}";
        }
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static String param(String params, String name) throws IOException {
        for (String p : params.split("&")) {
            if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                final DataOutputStream out = new DataOutputStream(s.getOutputStream());
                clients.add(out);
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        serve(s, out);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s, DataOutputStream out) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                byte[] body = new byte[frame.length - 1];
                System.arraycopy(frame, 1, body, 0, body.length);
                if (frame[0] == 1) {
                    Pb.Ping ping = Pb.Ping.parseFrom(body);
                    pings.add(ping.getDid() + " " + ping.getApp());
                    write(out, 1, Pb.Ping.newBuilder().setCt(System.currentTimeMillis()).build().toByteArray());
                } else if (frame[0] == 2) {
                    acks.add(Pb.Ack.parseFrom(body).getId());
                }
            }
        } catch (IOException e) {
            clients.remove(out);
        }
    }

    private static void write(DataOutputStream out, int type, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(body.length + 1);
            out.writeByte(type);
            out.write(body);
            out.flush();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "local-push-gateway");
        t.setDaemon(true);
        t.start();
    }
}
