/*
 * Runnable that sleeps for delayMillis on its worker thread and then runs the wrapped task on that
 * same thread.
 */
package com.fenrenix.push.core;

import com.fenrenix.push.util.LogUtils;

final class DelayedTask implements Runnable {

    final long     delayMillis;
    final Runnable task       ;

    DelayedTask(long delayMillis, Runnable task) {
        this.delayMillis = delayMillis;
        this.task = task;
    }

    @Override
    public void run() {

        //先休眠指定时间再执行任务
        try {
            // Because Throwable is caught, an interrupt during the sleep skips the task and only
            // logs it. Errors thrown by the task are logged the same way.
            Thread.sleep(delayMillis);
            task.run();
        } catch (Throwable t) {
            LogUtils.logError("Executor submitExecutor", t.getMessage(), t);
        }
    }
}
