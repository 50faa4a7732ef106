/*
 * Holds one crash's identity and timing, plus a log entry that can be taken once. The constructor
 * stamps a random UUID, the crash time and the agent uptime. takePendingLog clears the entry as it
 * returns it, so later calls get null until setPendingLog stores another.
 */
package com.ixreza.crash;

import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;

import java.util.Random;
import java.util.UUID;

public class CrashRecord {

    public long crashTime;
    public long launchTime;
    public String label;
    private UUID uuid;
    private CrashLogBean pendingLog = null;

    public CrashRecord() {
        Random random = new Random();
        // Built from two random longs, so no UUID version bits are set.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        // Milliseconds times 1000 gives microseconds, e.g. 1500 ms becomes 1500000.
        this.crashTime = System.currentTimeMillis() * 1000;
        this.launchTime = AgentConfig.getUptimeMicros();
    }

    public final UUID getUuid() {
        return this.uuid;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on malformed text.
     */
    public final void setUuid(String uuid) {
        this.uuid = UUID.fromString(uuid);
    }

    public final CrashLogBean takePendingLog() {
        CrashLogBean crashLogBean = null;
        if (this.pendingLog != null) {
            crashLogBean = this.pendingLog;
            this.pendingLog = null;
            // Logging waits until configuration has loaded.
            if (AgentConfig.getInstance().configLoaded.get()) {
                LogManager.getLogger().info(crashLogBean.toString());
            }
        }
        return crashLogBean;
    }

    public final void setPendingLog(CrashLogBean crashLogBean) {
        this.pendingLog = crashLogBean;
    }
}
