package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for TalkingData's TCAgent (vendor analytics SDK, not served). Nothing is sent: every
 * event is recorded in {@link #events} in the order it was handed over.
 */
public class TCAgent {

    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, Object> params;

        Event(String id, String label, Map<String, Object> params) {
            this.id = id;
            this.label = label;
            this.params = params == null ? null : new HashMap<String, Object>(params);
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> map) {
        events.add(new Event(eventId, eventLabel, map));
    }
}
