/*
 * Keeps the process-wide AgentApi implementation behind one lock, starting as a NullAgentImpl
 * until setImpl installs another, and exposes the SDK's version strings; IxreZa.start reads the
 * ClassRewriter annotation on this class at startup.
 */
package com.ixreza.agent.android;

import com.ixreza.agent.android.instrumentation.ClassRewriter;
import com.ixreza.config.AgentApi;
import com.ixreza.agent.android.instrumentation.ClassRewriter;
import com.ixreza.config.NullAgentImpl;

@ClassRewriter(version = Agent.AGENT_VERSION)
public class Agent {
    /**
     * The agent version.
     */
    public final static String AGENT_VERSION = "3.11.6";
    /**
     * Starts as "Null". IxreZa.start overwrites it with the annotation's version, but only when
     * that version is not "Null".
     */
    public static String CLASSREWRITER_VERSION = "Null";
    public static String RELEASE_DATE = "202104062100";
    public static String CUSTOMER = "acme";
    private static final AgentApi nullImpl = new NullAgentImpl();
    private static Object lock = new Object();
    /**
     * Both reads and writes go through lock, so an implementation swapped in by one thread is seen
     * by the others.
     */
    private static AgentApi impl = nullImpl;

    public static void setImpl(AgentApi impl) {
        synchronized (lock) {
            Agent.impl = impl;
        }
    }

    public static AgentApi getImpl() {
        synchronized (lock) {
            return Agent.impl;
        }
    }

    /**
     * IxreZa's control methods use this so they forward nothing until a real implementation is
     * installed.
     */
    public static boolean isNullAgentImpl() {
        synchronized (lock) {
            return Agent.impl instanceof NullAgentImpl;
        }
    }

    public static String getAgentVersion() {
        return AGENT_VERSION;
    }

    public static String getClassRewriterVersion() {
        return CLASSREWRITER_VERSION;
    }
}
