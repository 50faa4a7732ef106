/*
 * Shared cached thread pool for SDK background work. Immediate tasks go through SafeRunnable and
 * delayed ones through DelayedTask. DelayedTask sleeps on a pool thread, so it holds that thread
 * for the whole delay.
 */
package com.fenrenix.push.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 执行任务
     * @param command
     */
    public static void execute(Runnable command){
        executor.execute(new SafeRunnable(command));
    }

    /**
     * 延时执行
     * @param command
     * @param delayMillis
     */
    public static void executeDelayed(Runnable command, long delayMillis){
        executor.execute(new DelayedTask(delayMillis, command));
    }
}
