package com.ixreza.core;

import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentImpl;

/**
 * The agent's link to its collector server: the request sender and the applied config response.
 */
public final class AgentContext {
    private final AgentImpl agentImpl;
    private final RequestSender uploader;
    private final ConfigResponse configResponse;

    public AgentContext(AgentImpl agentImpl) {
        this.agentImpl = agentImpl;
        // Both receive this context while it is still being built; configResponse is still
        // unassigned while RequestSender's constructor runs.
        this.uploader = new RequestSender(this);
        this.configResponse = new ConfigResponse(this);
    }

    public final AgentImpl getAgentImpl() {
        return agentImpl;
    }

    /**
     * Same object as getAgentImpl.
     */
    public final AgentImpl getEnvironment() {
        return agentImpl;
    }

    public final RequestSender getUploader() {
        return uploader;
    }

    public final ConfigResponse getConfigResponse() {
        return configResponse;
    }

    /** Server addresses from the config: the IP echo, the device IP, the upload URL. */
    public final ConfigResponse getNetwork() {
        // Same object as getConfigResponse, as is getSession.
        return configResponse;
    }

    /** The session the config opened (its statistics id). */
    public final ConfigResponse getSession() {
        return configResponse;
    }

    public final boolean isConfigReady() {
        // Ready exactly when the config response reports itself parsed.
        return configResponse.isParsed();
    }

    public final boolean isNeedTrace() {
        return configResponse.isNeedTrace();
    }
}
