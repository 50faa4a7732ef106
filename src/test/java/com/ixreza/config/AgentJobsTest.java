/*
 * Runs the monitoring agent's jobs against a local ApmCollectorServer. fresh() clears static
 * caches and resets holders, because those singletons outlive a test, and start() points the
 * shipped config URL at the collector's port. The agent works on its own thread and posts to the
 * main looper, so tests wait with pause(), which idles that looper while real time passes, and
 * poll either the collector's received requests or the stored SdkConfig timestamp. Collector
 * fields such as configStatus, deviceKey, configCode, uploadStatus and uploadCode are set before a
 * start or an upload to shape its replies. tearDown stops the SDK and waits for it to leave
 * STARTED before closing the collector.
 */
package com.ixreza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvino.factoring.R;
import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.IxreZa;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.comm.upload.UploadPayload;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.GsonHelper;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.comm.SdkComm;
import com.ixreza.core.ConfigResponse;
import com.ixreza.crash.CrashStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import localserver.ApmCollectorServer;
import localserver.ApmCollectorServer.Received;

/**
 * The monitoring agent's jobs against the local collector, started the way FactoringApplication starts it
 * (token and config URL from the shipped setting, the URL pointed at the collector's port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgentJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The process-wide agent; the same object is used by every test.
     */
    private final AgentImpl agent = AgentHolder.instance;
    private ApmCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        collector = new ApmCollectorServer();
        // the device has had the app for more than the first-run week
        ActivityHandler.putLongPreference(app, "DefaultVersion", "TimeStamp", System.currentTimeMillis() - 8 * 86400000L);
    }

    @After
    public void tearDown() throws Exception {
        IxreZa.stopSDK();
        // The collector is closed only after the agent has stopped.
        awaitStopped();
        collector.stop();
    }

    /** The agent as a new process has it (its singletons outlive a test here), with the app's token. */
    private IxreZa fresh() throws Exception {
        // Nulls the static appContext and instance fields so the next start rebuilds them.
        for (Field cached : new Field[]{RequestSender.class.getDeclaredField("appContext"), CrashStore.class.getDeclaredField("instance")}) {
            cached.setAccessible(true);
            cached.set(null, null);
        }
        // A new SdkComm and reset ConfigStore flags, so a stop left by an earlier test does not
        // block this start.
        agent.sdkComm = new SdkComm(agent);
        ConfigStoreHolder.instance.shutdown = false;
        ConfigStoreHolder.instance.active = true;
        return IxreZa.withApplicationToken(app.getString(R.string.apm_token));
    }

    private void start(IxreZa ixreZa) throws Exception {
        String setting = app.getString(R.string.apm_config_url);
        ixreZa.withConfigUrl(setting.replace("http://127.0.0.1:" + ApmCollectorServer.DEFAULT_PORT, collector.baseUrl())).start(app);
    }

    /** Lets time pass with the app's main thread running, as on a device. */
    private static void pause(long ms) throws InterruptedException {
        // Each round idles the main looper and then sleeps 20 ms, until wall-clock time reaches
        // the deadline.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<Received> await(String path, int count) throws InterruptedException {
        // At most 500 rounds of at least 20 ms each, so a wait gives up after roughly 10 s or
        // more.
        for (int i = 0; i < 500 && collector.received(path).size() < count; i++) {
            pause(20);
        }
        return collector.received(path);
    }

    private ConfigResponse config() {
        return agent.getSdkComm().getTransport().getConfigResponse();
    }

    private void awaitConfigApplied() throws InterruptedException {
        // stored once the reply is applied in full
        for (int i = 0; i < 200 && ActivityHandler.getLongPreference(app, "SdkConfig", "TimeStamp") == -1; i++) {
            pause(50);
        }
        assertTrue("config applied", config().isParsed());
    }

    private void awaitStopped() throws InterruptedException {
        // Waits while the state is STARTED, up to about 10 s, and then requires reporting to be
        // off.
        for (int i = 0; i < 200 && agent.getState() == AgentState.STARTED; i++) {
            pause(50);
        }
        assertFalse(AgentConfig.getInstance().isReportingEnabled());
    }

    @Test
    public void startRequestsConfigAppliesItAndUploadsOnTheTimer() throws Exception {
        start(fresh());
        Received request = await("/config", 1).get(0);
        // The token goes out as "ai" and the SDK version as "sv".
        assertTrue(request.body, request.body.contains("\"ai\":\"local-apm-token\"") && request.body.contains("\"sv\":\"3.11.6\""));
        awaitConfigApplied();

        assertTrue(AgentConfig.getInstance().isReportWebView());
        assertFalse(AgentConfig.getInstance().isReportAnr());
        assertEquals(collector.baseUrl() + "/upload/", config().getResultAddress());
        assertEquals("session-1", config().getStatMainId());
        // The upload interval comes from the applied config: 60,000 ms.
        assertEquals(60000L, agent.getSdkComm().getUploadInterval());
        assertNotEquals(-1L, ActivityHandler.getLongPreference(app, "SdkConfig", "TimeStamp"));

        // the timer's first upload comes 5 s after the config, once the agent's thread has set it
        for (int i = 0; i < 200 && !ConfigStoreHolder.instance.getHandler().hasMessages(3); i++) {
            pause(50);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Received upload = await("/upload", 1).get(0);
        // The upload's key parameter starts with the token followed by an underscore.
        assertTrue(upload.query, upload.query.startsWith("key=local-apm-token_"));
        assertTrue(upload.body, upload.body.contains("session-1"));
    }

    @Test
    public void refusedBrokenOrNoTraceConfigStopsTheAgent() throws Exception {
        // HTTP 503 on config stops the agent without storing a timestamp.
        collector.configStatus = 503;           // refused
        start(fresh());
        await("/config", 1);
        awaitStopped();
        assertEquals(-1L, ActivityHandler.getLongPreference(app, "SdkConfig", "TimeStamp"));

        collector.configStatus = 200;
        collector.deviceKey = null;             // broken: a key the agent needs is missing
        start(fresh());
        await("/config", 2);
        awaitStopped();
        // The config reply is not parsed without the device key, and no timestamp is stored.
        assertFalse(config().isParsed());
        assertEquals(-1L, ActivityHandler.getLongPreference(app, "SdkConfig", "TimeStamp"));

        collector.deviceKey = "local-device-key";
        collector.configCode = 14;              // server status: no trace, only the IP echo address
        start(fresh());
        await("/config", 3);
        awaitStopped();
        assertTrue(config().isParsed());
        assertFalse(config().isNeedTrace());
        assertEquals(collector.baseUrl() + "/ip", config().getIpAddress());
        // None of the three starts produced an upload.
        assertTrue(collector.received("/upload").isEmpty());
    }

    @Test
    public void uploadNowSendsColumnsAndKeepsWhatTheCollectorRefused() throws Exception {
        start(fresh());
        awaitConfigApplied();
        assertEquals(19, IxreZa.upload());
        Received upload = collector.received("/upload").get(0);
        assertTrue(upload.body, upload.body.contains("\"udr\""));

        collector.uploadStatus = 500;
        // An HTTP 500 makes upload() return -1. Once uploadCode is set to 80, the call returns
        // that code.
        assertEquals(-1, IxreZa.upload());
        collector.uploadStatus = 200;
        collector.uploadCode = 80;
        assertEquals(80, IxreZa.upload());
        // the refused payload went out again ahead of the new one
        List<Received> uploads = collector.received("/upload");
        // Four uploads in all: the first, the one refused with 500, that same payload sent again,
        // and the new one. So entries 1 and 2 carry the same body.
        assertEquals(4, uploads.size());
        assertEquals(uploads.get(1).body, uploads.get(2).body);
    }

    @Test
    public void controlsAndBuilderOptions() throws Exception {
        String process = RequestSender.getProcessName();
        // The process list is set on one fresh builder and the start is made on another. The check
        // below shows no config request was made.
        fresh().traceProcessList(new ArrayList<>(Collections.singletonList("other:process")));
        start(fresh());
        pause(500);
        assertTrue("not started outside the traced processes", collector.received("/config").isEmpty());

        // The current process name is added to the extra tags before the next start.
        Collections.addAll(AgentConfig.getInstance().getExtraTags(), process);
        String logPath = new File(app.getFilesDir(), "app.log").getPath();
        start(fresh().withChannelId("local-channel").defineAppVersion("9.9-test")
                .withTCPPing(true, 2000).setCrashSavePath(logPath));
        awaitConfigApplied();
        // The version passed to defineAppVersion is what AgentImpl.getAppName() returns.
        assertEquals("9.9-test", AgentImpl.getAppName());
        assertTrue(AgentConfig.getInstance().isTcpPingEnabled());
        // Polls up to 100 rounds of 50 ms until the crash log upload URL is set.
        for (int i = 0; i < 100 && !(collector.baseUrl() + "/crashlog").equals(AgentConfig.getInstance().getLogFileUploadUrl()); i++) {
            pause(50);   // with a crash log path, the config's crash log URL goes to the crash log uploader
        }
        assertEquals(collector.baseUrl() + "/crashlog", AgentConfig.getInstance().getLogFileUploadUrl());
        assertEquals("local-channel", AgentConfig.getInstance().getChannelId(app));

        assertEquals("3.11.6", IxreZa.getSdkVersion());
        assertTrue(IxreZa.getDeviceId() != null);
        IxreZa.setHttpDNSResult(Collections.singletonMap("collector.local", Arrays.asList("127.0.0.1")));
        // HTTP DNS results are stored in the headers map under the host name.
        assertEquals(Arrays.asList("127.0.0.1"), AgentConfig.getInstance().getHeaders().get("collector.local"));

        IxreZa.pauseSDK();
        assertFalse(agent.isTraceEnabled());
        IxreZa.unpauseSDK();
        assertTrue(agent.isTraceEnabled());
        IxreZa.stopSDK();
        awaitStopped();
        assertTrue(agent.isStopped());
        // Cleared because the AgentConfig singleton keeps it into later tests.
        AgentConfig.getInstance().setCrashLogPath(null);
    }

    @Test
    public void crashInsideTheAgentMakesTheNextStartUploadCrashesOnly() throws Exception {
        start(fresh());
        awaitConfigApplied();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));   // the device has been up a while
        collector.uploadStatus = 503;                          // the crash report doesn't get through
        // Parsing this truncated JSON throws on its own thread. The check below expects the agent
        // to have set the CrashSafeGuard preference.
        Thread crashing = new Thread(() -> GsonHelper.getInstance().fromJson("{\"cr\":", SDKResponseBean.class));
        crashing.start();
        crashing.join();
        assertTrue(ActivityHandler.getBooleanPreference(app, "CrashSafeGuard", "safeGuard"));
        IxreZa.stopSDK();
        awaitStopped();

        int uploads = collector.received("/upload").size();
        start(fresh());
        // The second config request carries the crash: the exception name and the
        // GsonHelper.fromJson frame.
        Received crashes = await("/config", 2).get(1);
        assertTrue(crashes.body, crashes.body.contains("\"en\":\"EOFException\"") && crashes.body.contains("GsonHelper.fromJson"));
        org.json.JSONObject cr = new org.json.JSONObject(crashes.body).getJSONObject("cr");   // this crash's exit time
        // The exit time emt is the crash time ct in seconds, e.g. ct 1,700,000,000,123 ms gives
        // emt 1,700,000,000.
        assertEquals(cr.getJSONArray("ci").getJSONObject(0).getLong("ct") / 1000, cr.getLong("emt"));
        awaitStopped();
        // After a crash, the next start uploads crashes only and stops, with no new uploads.
        assertEquals(uploads, collector.received("/upload").size());
    }

    @Test
    public void lastExitUploadIsReplayedAndKeptUnlessTheCollectorAcceptsIt() throws Exception {
        ConcurrentLinkedQueue<UploadPayload> queue = new ConcurrentLinkedQueue<>();
        queue.add(new UploadPayload("local-apm-token_last", "session-0_1",
                ActivityHandler.gzipCompress("{\"udr\":\"last run\"}".getBytes())));
        // The exit_upload file holds the queue as one JSON line ending in a newline.
        AgentUtils.writeFile(app, "exit_upload", GsonHelper.getInstance().toJson(queue) + "\n");
        File saved = new File(app.getFilesDir(), "exit_upload");

        collector.uploadCode = 20;
        start(fresh());
        Received replay = await("/upload", 1).get(0);
        assertEquals("{\"udr\":\"last run\"}", replay.body);
        assertEquals("key=local-apm-token_last", replay.query);
        pause(300);
        // With rc 20, the file is still there after the replay.
        assertTrue("kept: rc 20 is no success", saved.exists());
        IxreZa.stopSDK();
        awaitStopped();

        collector.uploadCode = 80;
        // the next day: the config is asked for again
        ActivityHandler.putLongPreference(app, "SdkConfig", "TimeStamp", System.currentTimeMillis() - 86400000L);
        start(fresh());
        await("/upload", 2);
        for (int i = 0; i < 100 && saved.exists(); i++) {
            pause(50);
        }
        // With rc 80, the replayed file is removed, within a wait of at most 100 rounds of 50 ms.
        assertFalse("deleted after rc 80", saved.exists());
    }
}
