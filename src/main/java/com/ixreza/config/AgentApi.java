/*
 * Interface the agent's modules use to reach context, version, status and tracing control.
 */
package com.ixreza.config;

import android.content.Context;

public interface AgentApi {

    Context getContext();

    String getAppVersion();

    int getStatusCode();

    void pauseTrace();

    void requestStop();

    void resumeTrace();
}
