/*
 * Uncaught-exception handler that prints the stack trace. Its one shared instance comes from
 * ExceptionHandlerHolder through the package-visible byte constructor.
 */
package com.ixreza.agent.android.util;

final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    private ThreadExceptionHandler() {
    }

    ThreadExceptionHandler(byte b) {
        this();
    }

    public static ThreadExceptionHandler getInstance() {
        return ExceptionHandlerHolder.INSTANCE;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
    }
}
