/*
 * JVM shutdown hook that flushes data and then stops the agent. If the uploader exists and
 * ActivityCollector is enabled, it either runs ShutdownCallback on a ResultThread given 10000 and
 * waits for it, then calls finishUpload, or clears saved uploads when upload is disabled. In the
 * clear-only case it returns without calling stop().
 */
package com.ixreza.config;

import com.ixreza.activity.ActivityCollector;
import com.ixreza.agent.android.util.NamedThread;
import com.ixreza.agent.android.util.ResultThread;

final class ShutdownHook extends NamedThread {
    final AgentImpl agent;

    ShutdownHook(AgentImpl agentImpl, String str) {
        super(str);
        this.agent = agentImpl;
    }

    @Override
    public final void run() {
        this.agent.logger.warn("");
        if (this.agent.logUploader != null && ActivityCollector.isEnabled()) {
            if (this.agent.sdkComm.isUploadEnabled()) {
                new ResultThread(10000, new ShutdownCallback(this)).startAndWait();
                this.agent.sdkComm.finishUpload();
            } else {
                this.agent.logger.warn("Exit, clear saved datas and return");
                this.agent.sdkComm.getDataStore().clearUploadRequests();
                return;
            }
        }
        this.agent.stop();
    }
}
