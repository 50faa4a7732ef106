/*
 * Tests three agent paths with no collector. Flutter network data passed through IxreZa's
 * pass-through methods must show up in the trace manager's net results. The native TCP ping is run
 * against a loopback server socket, first open and then closed. The debug backup writer must save
 * a DNS event to a file. Each test works on the shared singletons directly.
 */
package com.ixreza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixreza.agent.android.IxreZa;
import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.net.backup.NetBackupWriter;
import com.ixreza.agent.android.util.NativeTcpPing;
import com.ixreza.net.format.NetJniUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Jobs 5 and 6: Flutter's net data through IxreZa's pass-throughs; TCP ping on 127.0.0.1; the debug backup. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlutterPingBackupTest {
    @Test
    public void flutterNetDataJoinsTheNetResults() throws Exception {
        AgentImpl agent = AgentHolder.instance;
        AgentConfig.getInstance().setReportingEnabled(true);
        AgentConfig.getInstance().setReportFlutter(true);
        // enabled is off only while the trace manager starts, then turned back on.
        AgentConfig.enabled = false;  // the capture runs below API 30 only
        agent.getTraceManager().start();
        AgentConfig.enabled = true;
        ((BaseModule) ReflectionHelpers.getField(agent, "crashMonitor")).start();
        // A DNS record for an unresolvable name, followed by a 300 ms wait before the Flutter data
        // is sent.
        new NetJniUtil().OfferDnsMsg(1, 0, 1, 500, 1, 2, 8, 0, "no-such-host.invalid", null, "EAI_NONAME");
        Thread.sleep(300);

        // Worked values: size 512; response time 1500 − 1200 = 300; and mErrorId is 200 from code,
        // not from errCode −11111.
        IxreZa.ixrezaSetNetData("ixrezaSetNetData", "{\"type\":\"NetTotal\",\"url\":\"http://127.0.0.1:9/f\",\"errCode\":-11111,"
                + "\"code\":200,\"contentLength\":512,\"requestStartTime\":1000,\"requestEndTime\":1200,"
                + "\"responseStartTime\":1500,\"responseEndTime\":2000}");
        // An error entry with errCode 7 comes out with mErrorId 80007.
        IxreZa.ixrezaSetNetData("ixrezaSetNetData", "{\"type\":\"NetErr\",\"url\":\"http://127.0.0.1:9/g\",\"errCode\":7}");
        assertEquals(1, IxreZa.ixrezaFlutterIsActive("ixrezaFlutterIsActive"));
        List<NetResultBean> net = agent.getTraceManager().collectNetResults();
        NetResultBean ok = null, err = null;
        // If several results match a suffix, the last one wins.
        for (NetResultBean r : net) {
            ok = r.mRequestUrl.endsWith("/f") ? r : ok;
            err = r.mRequestUrl.endsWith("/g") ? r : err;
        }
        assertEquals(200, ok.mErrorId);
        assertEquals(512, ok.mResponseDataSize);
        assertEquals(300, ok.mResponseTimeUs);                  // response start - request end
        assertEquals(80007, err.mErrorId);                      // Flutter's own error code range
    }

    @Test
    public void tcpPingMeasuresConnectsToLocalHostOnly() throws Exception {
        int port;
        // Port 0 takes a free port, and the socket is bound to loopback with a backlog of 5.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Thread acceptor = new Thread(() -> {
                try {
                    // Accepts two connects and closes each one. join(2000) keeps the test from
                    // hanging if fewer arrive.
                    for (int i = 0; i < 2; i++) {
                        server.accept().close();
                    }
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            NativeTcpPing ping = NativeTcpPing.getInstance();
            // The second argument is the connect timeout, 1000 ms here.
            ping.startPing(new String[]{"127.0.0.1:" + server.getLocalPort()}, 1000, 50, 3, 100);
            ShadowLooper.idleMainLooper(120, java.util.concurrent.TimeUnit.MILLISECONDS);  // two pings
            ping.stopPing();
            acceptor.join(2000);
            assertTrue(ping.getPingAverage() >= 0);
            assertTrue(ping.isNetAvailable());
            port = server.getLocalPort();
        }
        // the host is gone: a refused connect counts as the whole 2000 ms timeout, so the net reads as down
        NativeTcpPing ping = NativeTcpPing.getInstance();
        // The port is now closed, so the connect is refused, and with a 2000 ms timeout the net
        // reads as down.
        ping.startPing(new String[]{"127.0.0.1:" + port}, 2000, 50, 3, 100);
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        ping.stopPing();
        assertFalse(ping.isNetAvailable());
    }

    @Test
    public void debugBackupWritesTheRawEvents() throws Exception {
        // A temp file is used, and it is deleted before the assertion so nothing is left behind
        // even if the check fails.
        File file = File.createTempFile("netbackup", ".json");
        NetBackupWriter.getInstance().addDnsEvent(new com.ixreza.net.format.DnsEventData(1, 0, 1, 500, 1, 2, 0, 0,
                "api.local.test", "127.0.0.1", null));
        NetBackupWriter.getInstance().saveToFile(file.getPath());
        String json = new String(Files.readAllBytes(file.toPath()));
        file.delete();
        // The saved JSON keeps the event's host name.
        assertTrue(json.contains("api.local.test"));
    }
}
