package com.ixreza.fault;

import com.github.anrwatchdog.ANRError;

/**
 * An application-not-responding error: the served watchdog's error, whose cause chain holds the threads' stacks.
 */
public class FaultError extends Error {
    public FaultError(ANRError error) {
        // The watchdog's cause chain, which carries the threads' stacks, is kept unchanged.
        super(error.getMessage(), error.getCause());
        // Keeps the watchdog's stack instead of this constructor's.
        setStackTrace(error.getStackTrace());
    }
}
