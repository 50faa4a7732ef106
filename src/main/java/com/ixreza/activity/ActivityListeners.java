package com.ixreza.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixreza.config.AgentImpl;
import com.ixreza.config.BaseModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the front or the back, from the started activities the application reports, and
 * hands the changes on to the registered listeners.
 */
public final class ActivityListeners extends BaseModule implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write lets the dispatch loops run while listeners are added or removed; each loop
     * walks a snapshot.
     */
    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean tracking = false;
    /**
     * The flag starts false, so the app counts as in front until a stop leaves no activity
     * started.
     */
    private static volatile boolean background = false;
    private static volatile long backgroundSince = 0L;
    /**
     * This is guarded by the class lock instead of being volatile.
     */
    private static int startedCount = 0;

    public ActivityListeners(AgentImpl agent) {
        super(agent);
    }

    @Override
    public final boolean start() {
        // A second start does nothing, so the callbacks are never registered twice.
        if (!running) {
            Context context = agentConfig != null ? agentConfig.getContext() : null;
            // Without an Application context nothing is registered, yet tracking turns on. The app
            // is then never marked as in the back.
            if (context != null && context.getApplicationContext() instanceof Application) {
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
            }
            tracking = true;
            running = true;
        }
        return true;
    }

    @Override
    public final boolean stop() {
        if (running) {
            Context context = agentConfig != null ? agentConfig.getContext() : null;
            if (context != null && context.getApplicationContext() instanceof Application) {
                ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            }
            tracking = false;
            running = false;
            // Listeners are told only when tracking was running; the list itself is kept.
            for (ActivityListener listener : listeners) {
                listener.onDestroy();
            }
        }
        return true;
    }

    public static void register(ActivityListener listener) {
        addListener(listener);
    }

    public static void unregister(ActivityListener listener) {
        removeListener(listener);
    }

    public static void addListener(ActivityListener listener) {
        // Null and an already registered listener are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /** An activity was entered: the app is in the front. */
    public static void dispatchEnter(String name) {
        // The name is not used; any entered activity moves the app to the front.
        toForeground();
    }

    /** An activity event: the app is in use, so in the front. */
    public static void dispatchEvent(String name) {
        toForeground();
    }

    /** The activity traces were flushed. */
    public static void dispatchFlush() {
        for (ActivityListener listener : listeners) {
            listener.onClear();
        }
    }

    public static boolean isBackground() {
        return background;
    }

    /** How long the app has been in the back, in ms; 0 in the front. */
    public static long getBackgroundDuration() {
        // uptimeMillis stops during deep sleep, so time asleep is not counted.
        return background ? SystemClock.uptimeMillis() - backgroundSince : 0L;
    }

    /** Captured events are dropped while the tracker doesn't run. */
    public static boolean isBlocked() {
        return !tracking;
    }

    /** The timer upload waits while the app is in the back. */
    public static boolean shouldDelayUpload() {
        return background;
    }

    /**
     * The lock keeps the flag and timestamp changing together and gives one notice per change.
     * Listeners run while the class lock is held.
     */
    private static synchronized void toForeground() {
        if (background) {
            background = false;
            backgroundSince = 0L;
            for (ActivityListener listener : listeners) {
                listener.onAppForeground();
                listener.onForeground();
            }
        }
    }

    private static synchronized void toBackground() {
        if (!background) {
            background = true;
            backgroundSince = SystemClock.uptimeMillis();
            for (ActivityListener listener : listeners) {
                listener.onAppBackground();
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (ActivityListeners.class) {
            // toForeground runs outside this block; it takes the same lock itself.
            startedCount++;
        }
        toForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean none;
        synchronized (ActivityListeners.class) {
            // The count never drops below 0, even for a stop without a matching start, such as an
            // activity started before registration.
            startedCount = Math.max(0, startedCount - 1);
            none = startedCount == 0;
        }
        if (none) {
            toBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
