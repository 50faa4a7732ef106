package com.fintech.h5container.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.BaseCommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the context the container was started with and the container's open pages, so they can
 * all be closed at once.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * One instance for the process; its list outlives any single page.
     */
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();
    private Context context;
    private Application application;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cast throws unless the application context is an Application. Callbacks are registered
     * once per Application; calling again with the same one only replaces the kept context.
     */
    public void register(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            app.registerActivityLifecycleCallbacks(this);
            application = app;
        }
        // The caller's own context is kept, not the application's, because unregister matches it
        // by identity.
        this.context = context;
    }

    public void unregister(Context context) {
        // Only the context last passed to register can unregister; any other context is ignored.
        if (application != null && this.context == context) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
            this.context = null;
        }
    }

    public Context getContext() {
        return context;
    }

    /** Finishes every open page of the container. */
    public void finishAllActivities() {
        // Loops over a copy, so removals from activities during the loop cannot break it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAll() {
        finishAllActivities();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the container's pages are tracked: added on creation, removed on destruction. Pages
        // created before register are never added.
        if (activity instanceof BaseActivity || activity instanceof BaseCommonActivity) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
