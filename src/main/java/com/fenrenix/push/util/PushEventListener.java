package com.fenrenix.push.util;

/**
 * Receives a location as (longitude, latitude).
 */
public interface PushEventListener {
    /**
     * LocationHelper passes decimal degrees as text from String.valueOf.
     */
    void onEvent(String lng, String lat);
}
