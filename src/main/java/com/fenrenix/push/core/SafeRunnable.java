package com.fenrenix.push.core;

import com.fenrenix.push.util.LogUtils;

/**
 * Runs a task on the executor and logs whatever it throws.
 */
final class SafeRunnable implements Runnable {
    final Runnable task;

    SafeRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            // Catching Throwable keeps one failing task from ending the worker thread;
            // String.valueOf logs a null message as "null".
            task.run();
        } catch (Throwable t) {
            LogUtils.logError("Executor", String.valueOf(t.getMessage()), t);
        }
    }
}
