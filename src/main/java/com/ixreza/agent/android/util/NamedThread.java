/*
 * Thread named with a "KY_" prefix, given Java priority 5 and the shared handler that prints
 * uncaught exceptions.
 */
package com.ixreza.agent.android.util;

public class NamedThread extends Thread {
    private NamedThread(String name, int type) {
        super(name);
        setPriority(5);
        setUncaughtExceptionHandler(ThreadExceptionHandler.getInstance());
    }

    public NamedThread(String name) {
        this("KY_" + name, 5);
    }

    public static void pause(int pauseInterval) {
        try {
            Thread.sleep(50);
        } catch (Exception e) {
        }
    }
}
