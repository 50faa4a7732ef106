package com.ixreza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import android.view.View;

import com.evvino.factoring.dwebview.PhotoActivity;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.config.ApmRun;
import com.ixreza.useraction.UserActionTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity timing, the crash trail and user actions for one of the app's activities (DSBridge's photo screen). The build-time rewriter
 * isn't here: the lifecycle callbacks below call the collectors' statics where it would put them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityJobsTest {
    private AgentImpl agent;

    @After
    public void stopAgent() {
        // Also stops the run's collector, so the next ApmRun.start makes a new one.
        ApmRun.stop(agent);
    }

    /** The calls the rewriter puts into an activity's onCreate, onResume and onPause. */
    public static final Application.ActivityLifecycleCallbacks REWRITER = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityPreCreated(Activity a, Bundle b) { ActivityCollector.markActivityStart(a.getClass().getName()); }
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityPreResumed(Activity a) { ActivityCollector.markTransition(a.getClass().getName(), a.getClass().getName()); }
        @Override public void onActivityResumed(Activity a) {
            try {
                Thread.sleep(50); // onResume's own work, while the tracer's worker takes the call's start
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ActivityCollector.markSuspend(a.getClass().getName());
        }
        @Override public void onActivityPaused(Activity a) { ActivityCollector.markCustom(a.getClass().getName()); }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    };

    @Test
    public void photoActivityTimingAndClicksReachTheUploadAndTheCrashTrail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        agent = ApmRun.start(app, "Net", "Activity");
        // Registered before the activity is built, so the pre-create hook records the start.
        app.registerActivityLifecycleCallbacks(REWRITER);
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class).create();
        // 250 ms of shadowed time between create and resume shows up below as "lt":250000, in
        // microseconds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        photo.start().resume();
        // 300 ms between resume and pause gives et minus st = 300000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        UserActionTracker.getInstance().onClicked(new View(photo.get()), photo.get());
        photo.pause();
        // The pause's snapshot is queued asynchronously, and an upload sent before it is queued
        // would carry no activity record.
        ApmRun.awaitSnapshot(agent);

        String upload = ApmRun.upload(agent);
        Matcher shown = Pattern.compile("\\{\"st\":(\\d+),\"lt\":250000,\"an\":\"" + PhotoActivity.class.getName() + "\",\"et\":(\\d+)\\}").matcher(upload);
        assertTrue(upload, shown.find());
        // The 50 ms sleep in onActivityResumed passes real time only; the shadowed clock stays
        // still, so it adds nothing to the 300000.
        assertEquals(300000, Long.parseLong(shown.group(2)) - Long.parseLong(shown.group(1)));
        // Built up to the current uptime, so it covers the click just made.
        String trail = ActivityCollector.buildActivitySummary(AgentConfig.getUptimeMicros());
        assertTrue(trail, trail.contains("PhotoActivity") && trail.contains("Clicked"));
    }
}
