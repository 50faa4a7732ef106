/*
 * InterruptListener that only logs the interruption's message at info level.
 */
package com.ixreza.fault;

import com.ixreza.log.LogManager;

final class InterruptHandler implements InterruptListener {
    @Override
	public final void onInterrupted(InterruptedException ie) {
        LogManager.getLogger().info("Interrupted: " + ie.getMessage());
    }
}
