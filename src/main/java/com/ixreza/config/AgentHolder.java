/*
 * Holds the one AgentImpl, built when this class is first loaded.
 */
package com.ixreza.config;

/**
 * 惰性holder实现
 */
final class AgentHolder {

    static final AgentImpl instance = new AgentImpl((byte) 0);
}
