package com.ixreza.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.config.AgentConfig;
import com.ixreza.http.HttpRequestData;
import com.ixreza.http.parser.Http2Parser;
import com.ixreza.http.parser.RawHttpParser;
import com.ixreza.http2.Http2Stream;
import com.ixreza.httpcache.UrlFormatter;
import com.ixreza.transfer.TransferData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The rules the capture rests on: reassembly and parser choice, HTTP/1 bodies, HTTP/2 with HPACK, WebSocket, raw, URL matching. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureRulesTest {
    private long t = 0;

    private void send(TcpSession s, Object... parts) {
        for (Object p : parts) {
            s.onRequestData(1, t += 100, t += 10, p instanceof String ? ((String) p).getBytes() : (byte[]) p);
        }
    }

    private void recv(TcpSession s, Object... parts) {
        for (Object p : parts) {
            s.onResponseData(1, t += 100, t += 10, p instanceof String ? ((String) p).getBytes() : (byte[]) p);
        }
    }

    private static List<Integer> codes(TcpSession s) {
        List<Integer> codes = new ArrayList<>();
        for (TransferData d : s.getReceiveQueue()) {
            codes.add(d.getResponseCode());
        }
        return codes;
    }

    @Test
    public void http1SegmentsAreReassembledAndBodiesDelimited() {
        TcpSession s = new TcpSession(7, 0, 0, 0, 0, 40000, "127.0.0.1", 80);
        send(s, "GE", "T /a HTTP/1.1\r\nHost: api.test:8080\r\n\r\n");     // too short to tell, then HTTP
        String chunked = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n10\r\n0123456789abcdef\r\n0\r\n\r\n";
        recv(s, chunked.substring(0, 52), chunked.substring(52, 61), chunked.substring(61));  // split in size, data, end
        // keep-alive: a body by Content-Length, then a HEAD whose answer announces a body it doesn't carry
        send(s, "POST /b HTTP/1.1\r\nContent-Length: 4\r\n\r\nabcd");
        recv(s, "HTTP/1.1 404 Not Found\r\nContent-Length: 3\r\n\r\nno!");
        send(s, "HEAD /c HTTP/1.1\r\n\r\n");
        recv(s, "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n");
        assertEquals("api.test", s.getHostName());
        assertEquals(3, s.getSendQueue().size());
        assertEquals("/a", ((HttpRequestData) s.getSendQueue().peek()).getUrl());
        assertEquals(List.of(200, 404, 200), codes(s));
        assertEquals(chunked.length(), s.getReceiveQueue().peek().getDataSize());
        assertTrue(s.getReceiveQueue().peek().getBody().startsWith("HTTP/1.1 200 OK\r\nTransfer-Encoding"));
    }

    public static byte[] frame(int type, int flags, int stream, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] head = {payload.length >> 16, payload.length >> 8, payload.length, type, flags, stream >> 24, stream >> 16, stream >> 8, stream};
        for (int b : head) out.write(b);
        for (int b : payload) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void http2StreamsAreDecodedWithHpack() {
        TcpSession s = new TcpSession(8, 0, 0, 0, 0, 40001, "127.0.0.1", 443);
        // :method GET, :scheme http, :path /, :authority a.test (added to the dynamic table)
        int[] h1 = {0x82, 0x86, 0x84, 0x41, 6, 'a', '.', 't', 'e', 's', 't'};
        // the second request names :authority by its dynamic index 62, :path /x as a literal
        int[] h3 = {0x82, 0x86, 0xbe, 0x44, 2, '/', 'x'};
        send(s, "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n", frame(4, 0, 0), frame(1, 5, 1, h1), frame(1, 5, 3, h3));
        // stream 1's trailers add t: 0 to the response table (index 62), which the 404 on stream 3 names
        recv(s, frame(4, 0, 0), frame(1, 4, 1, 0x88), frame(0, 0, 1, 'h', 'e', 'l', 'l', 'o'), frame(1, 5, 1, 0x40, 1, 't', 1, '0'),
                frame(1, 5, 3, 0x8d, 0xbe));
        assertTrue(s.getParser() instanceof Http2Parser);
        List<String> urls = new ArrayList<>();
        for (TransferData d : s.getSendQueue()) {
            urls.add(((Http2Stream) d).getUrl());
        }
        assertEquals(List.of("http://a.test/", "http://a.test/x"), urls);
        assertEquals(List.of(200, 404), codes(s));   // :status 200 (index 8) and 404 (index 13)
        for (TransferData d : s.getReceiveQueue()) {
            assertTrue(d.getBody(), d.getBody().endsWith("t: 0\r\n"));
        }

        // a browser's HEADERS with the priority flag (dependency and weight first); the server's push promise
        // (promised stream id first) adds :authority p.test to the response table, which the 200 on stream 5 names
        TcpSession p = new TcpSession(11, 0, 0, 0, 0, 40004, "127.0.0.1", 443);
        send(p, "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n", frame(4, 0, 0), frame(1, 0x25, 5, 0, 0, 0, 0, 15, 0x82, 0x86, 0x84, 0x41, 2, 'b', '.'));
        recv(p, frame(4, 0, 0), frame(5, 4, 5, 0, 0, 0, 2, 0x82, 0x86, 0x84, 0x41, 6, 'p', '.', 't', 'e', 's', 't'),
                frame(1, 5, 7, 0x88, 0xbe));
        assertEquals("http://b./", ((Http2Stream) p.getSendQueue().peek()).getUrl());
        assertEquals(List.of(200), codes(p));
        assertTrue(p.getReceiveQueue().peek().getBody(), p.getReceiveQueue().peek().getBody().contains(":authority: p.test"));
    }

    @Test
    public void webSocketUpgradeSwitchesToFramesAndRawStaysOpaque() {
        TcpSession ws = new TcpSession(9, 0, 0, 0, 0, 40002, "127.0.0.1", 80);
        send(ws, "GET /ws HTTP/1.1\r\nHost: a.test\r\nConnection: Upgrade\r\nUpgrade: websocket\r\n\r\n");
        recv(ws, "HTTP/1.1 101 Switching Protocols\r\nConnection: Upgrade\r\nUpgrade: websocket\r\n\r\n");
        send(ws, new byte[]{(byte) 0x81, (byte) 0x82, 1, 2, 3, 4, 'h' ^ 1, 'i' ^ 2});      // masked "hi"
        recv(ws, new byte[]{(byte) 0x81, 2, 'o'}, new byte[]{'k'});                    // "ok" in two reads
        assertTrue(ws.isStreamParser());
        assertEquals(2, ws.getSendQueue().size());
        assertEquals(2, ws.getReceiveQueue().size());

        TcpSession raw = new TcpSession(10, 0, 0, 0, 0, 40003, "127.0.0.1", 6379);
        send(raw, "*1\r\n$4\r\nPING\r\n");
        recv(raw, "+PONG\r\n");
        send(raw, "*1\r\n$4\r\nQUIT\r\n");   // the next request closes the pending answer
        assertTrue(raw.getParser() instanceof RawHttpParser);
        assertEquals(7, raw.getReceiveQueue().peek().getDataSize());
    }

    @Test
    public void urlsAreMatchedOnceByHostOrByAddressWithinTheirWindow() throws Exception {
        AgentConfig.getInstance().setReportingEnabled(true);
        UrlFormatter urls = UrlFormatter.getInstance();
        urls.clearReqInfos();
        urls.collectReqInfo(new URI("http://127.0.0.1:8080/a?x=1"), 1000);   // at 1 s
        urls.collectReqInfo(new URI("http://127.0.0.1:8080/b"), 2000);
        assertEquals("127.0.0.1:9090", urls.matchByTarget(null, "127.0.0.1", 9090, 3_000_000));  // other port
        assertEquals("http://127.0.0.1:8080/a?x=1", urls.matchByTarget(null, "127.0.0.1", 8080, 3_000_000));
        assertEquals("127.0.0.1:8080", urls.matchByTarget(null, "127.0.0.1", 8080, 40_000_000));  // /b is 38 s old
        assertEquals("http://127.0.0.1:8080/b", urls.matchByUrl("127.0.0.1", 40_000_000));
        assertEquals("127.0.0.1", urls.matchByUrl("127.0.0.1", 40_000_000));   // each URL is claimed once
    }
}
