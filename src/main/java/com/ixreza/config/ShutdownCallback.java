/*
 * Final-upload task for ShutdownHook: sends data with upload type 1 and returns null.
 */
package com.ixreza.config;

import com.ixreza.agent.android.util.ResultTask;

final class ShutdownCallback implements ResultTask {
    private ShutdownHook owner;

    ShutdownCallback(ShutdownHook shutdownHook) {
        this.owner = shutdownHook;
    }

    @Override
    public final Object compute() {
        this.owner.agent.sdkComm.uploadData(1);
        return null;
    }
}
