package com.ixreza.config;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.agent.android.comm.transfer.ConfigResponseBean;
import com.ixreza.agent.android.comm.upload.UploadExecutor;
import com.ixreza.agent.android.comm.upload.UploadPayload;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Queue;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper: starts the agent the way the app does (AgentImpl.start, runStartup on the agent's thread) on a
 * device past the agent's first-week gate that already fetched today's config, applies a collector's config
 * reply, and reads back the payloads UploadExecutor queued for the upload (the reply's upload URL is a closed
 * port on 127.0.0.1, so they stay queued).
 */
public final class ApmRun {
    public static AgentImpl start(Context app, String... modules) throws Exception {
        if (SystemClock.uptimeMillis() < 600000) {
            ShadowSystemClock.advanceBy(Duration.ofMinutes(10)); // a device up for a while
        }
        long now = System.currentTimeMillis();
        ActivityHandler.putLongPreference(app, "DefaultVersion", "TimeStamp", now - 8 * 86400000L);
        ActivityHandler.putLongPreference(app, "SdkConfig", "TimeStamp", now);
        AgentConfig config = AgentConfig.getInstance();
        config.setToken("apm-test");
        assertTrue(AgentImpl.start(app, config));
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
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        reply.mDataServerAddress = "http://127.0.0.1:" + port + "/upload";
        reply.mModulesControl = Arrays.asList(modules);
        agent.getSdkComm().getTransport().getConfigResponse().applyResponse(reply, false);
        return agent;
    }

    /** What the upload queued so far, each payload ungzipped. */
    public static String queued(AgentImpl agent) throws Exception {
        Field field = UploadExecutor.class.getDeclaredField("uploadRequestQueue");
        field.setAccessible(true);
        StringBuilder out = new StringBuilder();
        for (Object payload : (Queue<?>) field.get(agent.getSdkComm().getDataStore())) {
            byte[] body = ((UploadPayload) payload).getBody();
            out.append(new Scanner(new GZIPInputStream(new ByteArrayInputStream(body)), "UTF-8").useDelimiter("\\A").next());
        }
        return out.toString();
    }

    /** Waits until a collector (an activity's pause) queued a snapshot for the next upload. */
    public static void awaitSnapshot(AgentImpl agent) throws Exception {
        Field field = UploadExecutor.class.getDeclaredField("uploadDataQueue");
        field.setAccessible(true);
        Queue<?> snapshots = (Queue<?>) field.get(agent.getSdkComm().getDataStore());
        for (int i = 0; i < 100 && snapshots.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(!snapshots.isEmpty());
    }

    /** Sends what the collectors gathered now, as the timer does, and returns what the upload queued. */
    public static String upload(AgentImpl agent) throws Exception {
        agent.getSdkComm().uploadData(4);
        return queued(agent);
    }

    public static void stop(AgentImpl agent) {
        if (agent == null) {
            return;
        }
        agent.stop();
        agent.getSdkComm().finishUpload();
    }
}
