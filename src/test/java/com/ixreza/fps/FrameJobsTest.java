package com.ixreza.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.evvino.factoring.dwebview.PhotoActivity;
import com.ixreza.activity.ActivityJobsTest;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.ApmRun;
import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.comm.data.InteractResultBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Frame rate and lag per activity, and lifecycle method tracing with CPU/memory samples. Frames enter where
 * the Choreographer calls the collector (doFrame); the lifecycle calls are the rewriter's (ActivityJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameJobsTest {
    private AgentImpl agent;
    private long frameNs;

    @After
    public void stopAgent() {
        ApmRun.stop(agent);
    }

    private void frame(FpsCollector fps, long gapMs) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(gapMs));
        // Choreographer timestamps are in nanoseconds; a 16 ms gap moves frameNs forward by
        // 16,000,000.
        frameNs = SystemClock.uptimeMillis() * 1000000L;
        fps.doFrame(frameNs);
    }

    /** One second of frames, 16 ms apart, with one frozen frame. */
    private void second(FpsCollector fps, long frozenMs) {
        // The frozen frame opens the second; 16 ms frames fill the rest. With 300 ms that is 44
        // more frames, reaching 1004 ms.
        frame(fps, frozenMs);
        for (long t = frozenMs; t < 1000; t += 16) {
            frame(fps, 16);
        }
    }

    private void seed(FpsCollector fps) throws Exception {
        ShadowChoreographer.setPaused(true); // the vsyncs come from the test
        // Resets the previous frame time on what may be the shared instance, so the seed frame
        // doesn't measure against a time left by an earlier test.
        Field previous = FpsCollector.class.getDeclaredField("prevFrameTimeNs");
        previous.setAccessible(true);
        previous.setLong(fps, 0L);
        // Drops beans queued before the seed, so the size checks below count only this test's
        // seconds.
        fps.beanQueue.clear();
        frame(fps, 0);
    }

    @Test
    public void aSecondIsALagOnlyWithTwentyFramesLost() throws Exception {
        FpsCollector fps = new FpsCollector((byte) 0);
        seed(fps);
        second(fps, 300); // 18 frames lost
        assertTrue(fps.beanQueue.isEmpty());
        second(fps, 400); // 24 frames lost
        assertEquals(1, fps.beanQueue.size());
        assertEquals(36, fps.beanQueue.peek().fpsValue);
    }

    @Test
    public void laggingActivityGetsItsWorstSecondWithTracedLifecycleAndSamples() throws Exception {
        // Paused before the agent starts, so no real vsync reaches the collector while the
        // activity is built.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        agent = ApmRun.start(app, "Net", "Activity", "Interact", "Lag");
        // The same callbacks ActivityJobsTest uses, so PhotoActivity's lifecycle calls are traced.
        app.registerActivityLifecycleCallbacks(ActivityJobsTest.REWRITER);
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class).create();
        // Time passes between create and start, so the traced calls don't all share one timestamp.
        ShadowSystemClock.advanceBy(Duration.ofMillis(120));
        photo.start().resume();
        FpsCollector fps = FpsCollector.getInstance();
        seed(fps);
        // 200 ms frozen stays under the lag threshold and 500 ms goes past it, so exactly one lag
        // second is expected.
        second(fps, 200);
        second(fps, 500);

        // what the upload's snapshot takes from the interaction collector for the current activity
        ActivityResultBean activity = agent.getLogUploader().buildActivityResult(true);
        InteractResultBean interact = agent.getDataCollector().buildInteractResult(activity);
        assertEquals(1, interact.mLagResult.size());
        assertEquals(30, interact.mLagResult.get(0).mFrameCount);
        assertEquals("PhotoActivity/onCreateView", interact.mMethodInfo.get(0).mName);
        assertTrue(interact.mMemoryCpuInfo.size() > 0);
        assertTrue(interact.mCrashTrail, interact.mCrashTrail.contains("PhotoActivity"));
    }
}
