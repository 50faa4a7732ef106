package com.ixreza.config;

/**
 * {@link com.ixreza.config.AgentConfig} 单例的持有者
 */
final class ConfigHolder {
    static final AgentConfig instance = new AgentConfig((byte) 0);
}
