/*
 * Callback contract for reacting to an InterruptedException.
 */
package com.ixreza.fault;

public interface InterruptListener {
    void onInterrupted(InterruptedException e);
}
