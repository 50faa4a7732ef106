package com.fenrenix.push.core;

import android.content.Context;

import com.fenrenix.push.util.PushStorage;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stores {action value: activity class name} as "mpush_act", which a click with action tp 1 opens.
 */
final class SetCustomViewsTask implements Runnable {
    final Map<String, Class> views;
    final Context context;

    SetCustomViewsTask(Map<String, Class> views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Class> e : views.entrySet()) {
                // Only class names are stored, so each class has to be loadable by name when a
                // click is handled.
                json.put(e.getKey(), e.getValue().getName());
            }
        } catch (org.json.JSONException e) {
            // A JSON failure becomes unchecked, and the stored map is left unchanged.
            throw new IllegalArgumentException(e);
        }
        // Replaces the whole map; views passed earlier but not now are dropped.
        PushStorage.putString("mpush_act", json.toString());
    }
}
