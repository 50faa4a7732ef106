/*
 * Runs a ResultTask on a new thread and lets the caller wait a bounded time for its value.
 * startAndWait starts the thread and blocks on a one-count latch until run counts it down or the
 * timeout passes. getResult then returns the computed object, or null if the task hasn't finished
 * or there is none.
 */
package com.ixreza.agent.android.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ResultThread extends NamedThread {
    private CountDownLatch latch = null;
    private ResultTask task = null;
    private int timeout = 500;
    Object result = null;

    private ResultThread(int timeout, String name, ResultTask task, CountDownLatch latch) {
        super(name);
        this.latch = latch;
        this.task = task;
        // Zero or negative timeouts keep the 500 ms default.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    public ResultThread(int timeout, ResultTask task) {
        this(timeout, (String) "CDL", task, new CountDownLatch(1));
    }

    public final void startAndWait() {
        try {
            super.start();
            if (this.latch != null && this.latch.getCount() > 0) {
                // A timeout only ends the wait; the task keeps running in the background.
                this.latch.await(this.timeout, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        if (this.task != null) {
            // If compute throws, countDown is skipped, so the waiter sits out the full timeout,
            // and the exception goes to the handler set by NamedThread.
            this.result = this.task.compute();
        }
        if (this.latch != null) {
            this.latch.countDown();
        }
    }

    public final Object getResult() {
        return this.result;
    }
}
