package com.ixreza.config;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.transfer.ConfigResponseBean;
import com.ixreza.agent.android.comm.upload.UploadExecutor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Queue;

import localserver.ApmCollectorServer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: starts the agent the way the app does (AgentImpl.start, runStartup on the agent's thread) on a
 * device past the agent's first-week gate that already fetched today's config, applies a collector's config
 * reply whose upload URL is the local collector's (stubs/localserver), and reads back what the collector received.
 */
public final class ApmRun {
    /**
     * One collector per start; stop closes it and sets it to null.
     */
    private static ApmCollectorServer collector;

    public static AgentImpl start(Context app, String... modules) throws Exception {
        // Ensures at least 10 minutes of uptime, advancing the clock only when uptime is short of
        // that.
        if (SystemClock.uptimeMillis() < 600000) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // a device up for a while
        }
        long now = System.currentTimeMillis();
        // Installed 8 days ago, so past the first-week gate. The config timestamp is now, so start
        // doesn't fetch a config.
        ActivityHandler.putLongPreference(app, "DefaultVersion", "TimeStamp", now - 8 * 86400000L);
        ActivityHandler.putLongPreference(app, "SdkConfig", "TimeStamp", now);
        AgentConfig config = AgentConfig.getInstance();
        config.setToken("apm-test");
        assertTrue(AgentImpl.start(app, config));
        // Up to 250 rounds of 20 ms, about 5 s.
        for (int i = 0; i < 250 && !config.isReportingEnabled(); i++) {
            Thread.sleep(20);
        }
        assertTrue(config.isReportingEnabled());
        AgentImpl agent = AgentHolder.instance;
        ConfigResponseBean reply = new ConfigResponseBean();
        reply.mNeedTrace = true;
        reply.mResponseCode = 19;
        reply.mDeviceKey = "device";
        reply.mStatmainId = "session-1";
        reply.mPingAddress = "127.0.0.1";
        collector = new ApmCollectorServer();
        // Uploads go to the local collector under /upload.
        reply.mDataServerAddress = collector.baseUrl() + "/upload";
        // The modules the caller names become the reply's module list.
        reply.mModulesControl = Arrays.asList(modules);
        agent.getSdkComm().getTransport().getConfigResponse().applyResponse(reply, false);
        return agent;
    }

    /** The run's collector stand-in (its settings can be changed, e.g. to refuse uploads). */
    public static ApmCollectorServer collector() {
        return collector;
    }

    /** What the collector received from the upload so far (waiting up to 10 s for a first send). */
    public static String queued(AgentImpl agent) throws Exception {
        // Waits up to about 10 s for a first upload, then joins the bodies of every upload so far.
        for (int i = 0; i < 500 && collector.received("/upload").isEmpty(); i++) {
            Thread.sleep(20);
        }
        StringBuilder out = new StringBuilder();
        for (ApmCollectorServer.Received upload : collector.received("/upload")) {
            out.append(upload.body);
        }
        return out.toString();
    }

    /** Waits until a collector (an activity's pause) queued a snapshot for the next upload. */
    public static void awaitSnapshot(AgentImpl agent) throws Exception {
        // Reads the private queue by reflection; the data store is an UploadExecutor.
        Field field = UploadExecutor.class.getDeclaredField("uploadDataQueue");
        field.setAccessible(true);
        Queue<?> snapshots = (Queue<?>) field.get(agent.getSdkComm().getDataStore());
        for (int i = 0; i < 100 && snapshots.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(!snapshots.isEmpty());
    }

    /** Sends what the collectors gathered now, as the timer does, and returns what the collector received. */
    public static String upload(AgentImpl agent) throws Exception {
        agent.getSdkComm().uploadData(4);
        return queued(agent);
    }

    public static void stop(AgentImpl agent) {
        if (agent != null) {
            agent.stop();
            agent.getSdkComm().finishUpload();
        }
        if (collector != null) {
            collector.stop();
            // Cleared so a later stop without a start doesn't stop the collector twice.
            collector = null;
        }
    }
}
