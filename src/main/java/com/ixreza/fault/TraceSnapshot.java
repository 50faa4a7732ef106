/*
 * Serializable pair of a message and the stack frames captured with it.
 */
package com.ixreza.fault;

import java.io.Serializable;

final class TraceSnapshot implements Serializable {
    TraceSnapshot(String message, StackTraceElement[] elements) {
        this.message = message;
        this.stackTrace = elements;
    }

    final String message;
    final StackTraceElement[] stackTrace;
}
