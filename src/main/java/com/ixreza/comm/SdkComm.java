package com.ixreza.comm;

import android.content.Context;

import com.ixreza.activity.ActivityHandler;
import com.ixreza.activity.ActivityListener;
import com.ixreza.agent.android.comm.transfer.ConfigRequestBean;
import com.ixreza.agent.android.comm.transfer.SDKResponseBean;
import com.ixreza.agent.android.comm.upload.UploadExecutor;
import com.ixreza.config.AgentConfig;
import com.ixreza.config.AgentImpl;
import com.ixreza.core.AgentContext;
import com.ixreza.core.ConfigResponse;
import com.ixreza.crash.CrashModule;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

/**
 * The agent's communication module: it requests and applies the config and hands uploads to the upload
 * executor. Registered with ActivityListeners, it uploads when the app goes to the back and checks the
 * config again when it comes back.
 */
public final class SdkComm implements ActivityListener {
    public final Logger logger = LogManager.getLogger();
    public final AgentImpl agent;
    private final AgentContext transport;
    private final UploadExecutor dataStore;

    public SdkComm(AgentImpl agent) {
        this.agent = agent;
        this.transport = new AgentContext(agent);
        this.dataStore = new UploadExecutor(agent, transport);
    }

    /**
     * The server gives the next config interval ("nc", seconds) with each config reply; until that much time
     * has passed since the last reply no new config is needed and the agent doesn't run.
     */
    public static boolean isConfigNeeded(Context context) {
        int interval = ActivityHandler.getIntPreference(context, "ConfigInterval", "nextConfigInterval");
        long lastReply = ActivityHandler.getLongPreference(context, "ConfigResponseTime", "configResponseTime");
        // A missing interval or reply time (zero or less) always asks for a config. Seconds become
        // ms in long arithmetic. With an interval of 300 and a last reply 200,000 ms ago, no
        // config is needed yet.
        return interval <= 0 || lastReply <= 0 || System.currentTimeMillis() - lastReply >= interval * 1000L;
    }

    /** Asks the collector for the config and applies the reply; true when a reply was applied. */
    public final boolean requestConfig() {
        ConfigResponse configResponse = transport.getConfigResponse();
        ConfigRequestBean request = new ConfigRequestBean();
        request.mDeviceStateInfo = agent.getPersistence().buildDeviceStateInfoBean();
        request.mNetStateInfo = agent.getPersistence().buildNetStateInfoBean();
        // A request made after a config was already parsed is flagged as a retry.
        request.mIsRetry = configResponse.isParsed();
        request.mCrashLog = CrashModule.getPendingCrashLogs();
        // The app's start in wall-clock ms: now minus the agent's uptime.
        request.appStartTimeStamp = System.currentTimeMillis() - AgentConfig.getUptimeMs();
        // Set only when the current config already holds a non-empty IP address.
        boolean fetchIp = configResponse.getIpAddress() != null && configResponse.getIpAddress().length() > 0;
        SDKResponseBean response = transport.getUploader().requestConfig(request, fetchIp);
        // A missing reply or a reply without config leaves the current config as it was.
        if (response == null || response.mConfigResponse == null) {
            logger.warn("no config response");
            return false;
        }
        configResponse.applyResponse(response.mConfigResponse, false);
        // Applying can still leave the config unparsed, and the result reports that.
        return configResponse.isParsed();
    }

    /** The code of the applied config reply, or -1 while none is applied. */
    public final int getConfigStatus() {
        return transport.isConfigReady() ? transport.getConfigResponse().getResponseCode() : -1;
    }

    public final boolean isConfigReady() {
        return transport.isConfigReady();
    }

    public final boolean isUploadEnabled() {
        return dataStore.isUploadEnabled();
    }

    public final int uploadData(int type) {
        return dataStore.uploadByType(type);
    }

    /** The timer upload period in ms: the config's first data-back cycle (seconds), else one minute. */
    public final long getUploadInterval() {
        int[] cycle = transport.getConfigResponse().getDataBackCycleSec();
        // A cycle of {30} gives 30,000 ms. A null, empty or non-positive cycle gives 60,000 ms.
        return cycle != null && cycle.length > 0 && cycle[0] > 0 ? cycle[0] * 1000L : 60000L;
    }

    /** After the exit upload, what it didn't send is already saved for the next start. */
    public final void finishUpload() {
        dataStore.clearUploadRequests();
    }

    public final AgentContext getTransport() {
        return transport;
    }

    public final UploadExecutor getDataStore() {
        return dataStore;
    }

    public final UploadExecutor getChannel() {
        return dataStore;
    }

    /** A paused activity closes a snapshot of the data gathered so far for the next upload. */
    public final void onActivityPaused() {
        dataStore.addNewUploadData(false, true);
    }

    /** Wall-clock time of the agent's launch, in ms: added to launch-relative times. */
    public final long getTimeOffsetMs() {
        return System.currentTimeMillis() - AgentConfig.getUptimeMs();
    }

    @Override
    public final void onAppBackground() {
        // Without a handler the background event is dropped.
        if (agent.getHandler() != null) {
            agent.getHandler().sendEmptyMessage(2);
        }
    }

    @Override
    public final void onAppForeground() {
        // Without a handler the foreground event is dropped as well.
        if (agent.getHandler() != null) {
            agent.getHandler().sendEmptyMessage(4);
        }
    }
}
