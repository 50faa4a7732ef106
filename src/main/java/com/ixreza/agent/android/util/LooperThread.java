/*
 * Thread that creates a Looper on itself, publishes it and runs its message loop until quit. run
 * prepares the Looper, stores it under the thread's own monitor and wakes any waiters, then sets
 * the Android thread priority and loops. getLooper blocks until that store happens, and quit ends
 * the loop through getLooper.
 */
package com.ixreza.agent.android.util;

import android.os.Looper;
import android.os.Process;

import com.ixreza.eventstore.EventStore;

/**
 * 为了初始Looper
 */
public class LooperThread extends Thread {

    private Looper looper;
    /**
     * Android Process priority applied in run; 0 is the platform default.
     */
    private int priority = 0;

    public LooperThread(String name) {
        super(name);
    }

    public LooperThread(String name, int priority) {
        super(name);
        this.priority = priority;
    }

    @Override
    public void run() {
        int tid = Process.myTid();
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Publishing under the thread's own monitor pairs with the wait in getLooper; notifyAll
        // wakes every caller blocked there.
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }
        Process.setThreadPriority(priority);
        try {
            Looper.loop();
        } catch (Throwable error) {
            // A Throwable from the loop ends the thread; a crash event is saved only when
            // CustomerFlags.reportLooperError is set.
            if(CustomerFlags.reportLooperError){
                EventStore.saveCrash("KYData", "demoapp", "looper data upload");
            }
        }
    }

    /**
     * 此方法将遭到阻塞，如果线程已启动而Looper未就绪，则等待。
     * @return 返回Looper
     */
    public final Looper getLooper() {
        // Before start there is no Looper to wait for, so null is returned at once.
        if (!isAlive()) {
            return null;
        }
        // If the thread has been started, wait until the looper has been created.
        // 如果线程已启动，等待Looper已创建。
        synchronized (this) {
            // Checking isAlive stops a caller from waiting forever if the thread dies before
            // publishing; interrupts are swallowed and the wait goes on.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                } catch (Throwable e) {
                }
            }
        }
        return looper;
    }

    /**
     * 退出Looper。
     *
     * @return True 如果Looper存在并已退出。
     */
    public final boolean quit() {
        // Returns false when the thread was never started or died without a Looper.
        Looper looper = getLooper();
        if (looper != null) {
            looper.quit();
            return true;
        }
        return false;
    }
}
