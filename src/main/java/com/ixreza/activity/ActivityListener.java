package com.ixreza.activity;

/**
 * A party told by {@link ActivityListeners} when the app comes to the front or goes to the back, when the
 * activity traces are flushed and when the tracker stops. Each implementer takes the calls it needs.
 */
public interface ActivityListener {
    /**
     * ActivityListeners calls this and onForeground together on each change, this one first.
     */
    default void onAppForeground() {
    }

    default void onAppBackground() {
    }

    default void onForeground() {
    }

    default void onBackground() {
    }

    default void onClear() {
    }

    default void onDestroy() {
    }
}
