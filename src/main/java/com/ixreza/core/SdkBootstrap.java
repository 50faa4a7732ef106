package com.ixreza.core;

import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.device.DeviceInfo2;

/**
 * Set-up the captured records rely on, done once by the first TCP session or DNS record: the network state
 * their snapshots read is brought up.
 */
public final class SdkBootstrap {
    private static volatile boolean initialized = false;

    private SdkBootstrap() {
    }

    public static void init() {
        ensureInitialized();
    }

    public static void ensureInitialized() {
        // Does nothing until an app context is known, so an early call is retried on the next one.
        if (!initialized && RequestSender.getAppContext() != null) {
            initialized = true;
            // Only the side effect of reading the network type is wanted; the value is dropped.
            DeviceInfo2.getNetType();
        }
    }
}
