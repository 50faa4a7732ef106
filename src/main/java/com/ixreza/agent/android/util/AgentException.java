package com.ixreza.agent.android.util;

/**
 * @Description: 自定义异常
 */
@SuppressWarnings("serial")
public final class AgentException extends Exception {
    /**
     * Every message is prefixed, e.g. "x" becomes "IxreZaAgentException : x".
     */
    private static String prefix = "IxreZaAgentException : ";

    public AgentException(String message) {
        super(prefix + message);
    }
}
