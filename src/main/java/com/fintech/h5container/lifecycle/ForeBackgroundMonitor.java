package com.fintech.h5container.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its callbacks when the app comes to the foreground (first activity started) or goes to
 * the background (last activity stopped).
 */
public class ForeBackgroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onForeground();

        void onBackground();
    }

    private static final ForeBackgroundMonitor INSTANCE = new ForeBackgroundMonitor();

    private final List<Callback> callbacks = new ArrayList<>();
    private Application application;
    private int started;

    public static ForeBackgroundMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The same Application is ignored, so callbacks are never registered twice. Moving to another
     * Application re-registers and resets the count.
     */
    public void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            // Activities already started before registering are not counted, so the count begins
            // at 0.
            started = 0;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void register(Callback callback) {
        // Duplicate registrations are ignored, so each callback is told once per change.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment means only the 0 to 1 step fires. For example, two activities
        // starting give a single onForeground.
        if (started++ == 0) {
            // Notifies over a copy, so a callback may unregister itself while being notified.
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard ignores stops of activities started before init, so the count
        // never goes negative.
        if (started > 0 && --started == 0) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onBackground();
            }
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
