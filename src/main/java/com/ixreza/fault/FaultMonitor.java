package com.ixreza.fault;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ANR watchdog thread: the served ANR-WatchDog does the watching; its errors and interruptions are handed
 * to this package's listeners.
 */
public class FaultMonitor extends ANRWatchDog {
    final AtomicInteger counter = new AtomicInteger(0);

    public FaultMonitor(int timeoutMs, final ThrowableListener listener, final InterruptListener interruptListener) {
        super(timeoutMs);
        // Gives the watchdog thread a recognisable name in thread dumps.
        setName("|ANR-WatchDog|");
        setANRListener(new ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                // Listeners always receive FaultError, never the library's ANRError.
                listener.onThrowable(new FaultError(error));
            }
        });
        setInterruptionListener(new InterruptionListener() {
            @Override
            public void onInterrupted(InterruptedException e) {
                interruptListener.onInterrupted(e);
            }
        });
    }

    public FaultMonitor(int timeoutMs, ThrowableListener listener) {
        // Without a given interrupt listener, an InterruptHandler receives the interruptions.
        this(timeoutMs, listener, new InterruptHandler());
    }
}
