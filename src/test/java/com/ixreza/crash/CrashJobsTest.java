package com.ixreza.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.config.ApmRun;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentImpl;
import com.ixreza.net.format.NativeCrashJniUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Java crash, ANR and native crash jobs: from the agent's handlers to the crash store and the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashJobsTest {
    private AgentImpl agent;

    @After
    public void stopAgent() {
        ApmRun.stop(agent);
        CrashStore.getInstance().clearAll();
    }

    @Test
    public void uncaughtExceptionIsStoredAndQueuedForTheCrashUpload() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Crash");
        ApmRun.collector().uploadStatus = 503; // unanswered: the crash stays stored for a later upload
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        worker.join();

        assertEquals(1, CrashStore.getInstance().loadCrashRecords().size());
        String upload = ApmRun.queued(agent);
        assertTrue(upload, upload.contains("boom in worker"));
        assertTrue(agent.isStopped());
    }

    @Test
    public void blockedMainThreadIsReportedAsAnrOnlyPastTheTimeout() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Crash", "ANR");
        ApmRun.collector().uploadStatus = 503; // unanswered: the crash stays stored for a later upload
        for (int i = 0; i < 12; i++) { // the main thread answers the watchdog every half second
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, CrashStore.getInstance().loadCrashRecords().size());

        for (int i = 0; i < 120 && !agent.isStopped(); i++) { // now it is blocked
            Thread.sleep(100);
        }
        List<CrashRecord> records = CrashStore.getInstance().loadCrashRecords();
        assertEquals(1, records.size());
        CrashLogBean anr = records.get(0).takePendingLog();
        assertEquals("ANR", anr.mAnrLog.mAnrType);
        assertTrue(anr.mAnrLog.mAnrTrace, anr.mAnrLog.mAnrTrace.contains("CrashJobsTest.blockedMainThread"));
        assertTrue(ApmRun.queued(agent).contains("CrashJobsTest.blockedMainThread"));
    }

    @Test
    public void nativeCrashCallbacksReachTheCrashRecordWithTheTraceSteps() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Crash");
        ApmRun.collector().uploadStatus = 503; // unanswered: the crash stays stored for a later upload
        NativeCrashJniUtil jni = new NativeCrashJniUtil();
        jni.addCrashTrace("render", "drawFrame");
        jni.throwNativeCrash("SIGSEGV\n#00 pc 000123 /data/app/libgame.so");

        List<CrashRecord> records = CrashStore.getInstance().loadCrashRecords();
        assertEquals(1, records.size());
        CrashLogBean crash = records.get(0).takePendingLog();
        assertEquals("SIGSEGV", crash.mErrorName);
        assertTrue(crash.mCrashTrail, crash.mCrashTrail.contains("drawFrame"));
        String upload = ApmRun.queued(agent);
        assertTrue(upload, upload.contains("libgame.so") && upload.contains("drawFrame"));
    }

    @Test
    public void anAnsweredUploadDropsOnlyTheCrashItCarried() throws Exception {
        agent = ApmRun.start(RuntimeEnvironment.getApplication(), "Crash");
        CrashStore store = CrashStore.getInstance();
        assertTrue(store.saveCrash(crash("IllegalStateException", "at a.b(c.java:4)")));  // not yet sent
        assertTrue(store.saveCrash(crash("NullPointerException", "at a.b(c.java:5)")));   // the next upload's crash
        String upload = ApmRun.upload(agent);
        assertTrue(upload, upload.contains("c.java:5"));
        List<CrashRecord> left = store.loadCrashRecords();
        assertEquals(1, left.size());
        assertEquals("at a.b(c.java:4)", left.get(0).takePendingLog().mErrorDump);
    }

    @Test
    public void theSameCrashIsSavedOncePerFiveMinutes() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        CrashStore store = CrashStore.getInstance();
        assertTrue(store.saveCrash(crash("NullPointerException", "at a.b(c.java:1)")));
        assertFalse(store.saveCrash(crash("NullPointerException", "at a.b(c.java:1)")));
        assertTrue(store.saveCrash(crash("NullPointerException", "at a.b(c.java:2)")));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertTrue(store.saveCrash(crash("NullPointerException", "at a.b(c.java:1)")));
        assertEquals(3, store.loadCrashRecords().size());
    }

    @Test
    public void aStoredCrashOlderThanTheKeepTimeIsDropped() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        ActivityHandler.putIntPreference(RequestSender.getAppContext(), "CrashKeepTime", "crashKeepTime", 3600); // one hour, as the config reply sets it
        ReflectionHelpers.setStaticField(CrashStore.class, "instance", null);  // the store reads it when created, as in a new process
        CrashRecord old = crash("NullPointerException", "at a.b(c.java:3)");
        old.crashTime = (System.currentTimeMillis() - 2 * 3600000L) * 1000;    // two hours ago, in microseconds as CrashRecord keeps it
        assertTrue(CrashStore.getInstance().saveCrash(old));
        assertEquals(0, CrashStore.getInstance().loadCrashRecords().size());
    }

    private static CrashRecord crash(String name, String dump) {
        CrashLogBean log = new CrashLogBean();
        log.mErrorName = name;
        log.mErrorDump = dump;
        CrashRecord record = new CrashRecord();
        record.setPendingLog(log);
        return record;
    }
}
