/*
 * Holds the one shared ThreadExceptionHandler, created when this class first initializes.
 */
package com.ixreza.agent.android.util;

final class ExceptionHandlerHolder {
    static final ThreadExceptionHandler INSTANCE = new ThreadExceptionHandler((byte) 0);
}
