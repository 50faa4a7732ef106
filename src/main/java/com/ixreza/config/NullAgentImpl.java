package com.ixreza.config;

import android.content.Context;

/**
 * The agent before start and after stop: it has no context and does nothing.
 */
public final class NullAgentImpl implements AgentApi {

    @Override
    public Context getContext() {
        // Callers get a null context, a null version and status 0. The trace and stop calls do
        // nothing.
        return null;
    }

    @Override
    public String getAppVersion() {
        return null;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public void pauseTrace() {
    }

    @Override
    public void requestStop() {
    }

    @Override
    public void resumeTrace() {
    }
}
