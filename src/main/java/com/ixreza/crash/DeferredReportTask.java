/*
 * Task that, when computed, adds crash upload data on the event collector's channel, then requests
 * an upload of type 5 and returns null.
 */
package com.ixreza.crash;

import com.ixreza.agent.android.util.ResultTask;

final class DeferredReportTask implements ResultTask {

    private CrashModule owner;

    DeferredReportTask(CrashModule ownerModule) {
        this.owner = ownerModule;
    }

    @Override
    public final Object compute() {
        CrashModule module = this.owner.agentConfig.getEventCollector();
        module.agentConfig.getSdkComm().getChannel().addCrashUploadData();
        module.agentConfig.getSdkComm().getChannel().uploadByType(5);
        return null;
    }
}
