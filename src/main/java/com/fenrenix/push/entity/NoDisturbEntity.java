package com.fenrenix.push.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The no-disturb switch and window carried by the NO_DISTURB_TIME broadcast.
 */
public class NoDisturbEntity implements Serializable {
    public final boolean status;
    public final HashMap<String, Integer> time;

    public NoDisturbEntity(boolean status, Map<String, Integer> time) {
        this.status = status;
        // Copied into a HashMap so the field stays Serializable and later changes to the caller's
        // map do not show; a null map throws.
        this.time = new HashMap<String, Integer>(time);
    }
}
