/*
 * Agent lifecycle: INIT at construction, STARTED after the time gate, STOPED after stop().
 */
package com.ixreza.config;

/**
 * Agent状态
 */
public enum AgentState {
    INIT,
    STARTED,
    STOPED
}
