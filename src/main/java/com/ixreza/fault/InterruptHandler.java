package com.ixreza.fault;

import com.ixreza.log.LogFactory;

final class InterruptHandler implements InterruptListener {
    @Override
	public final void onInterrupted(InterruptedException ie) {
        LogFactory.getLogger().info("Interrupted: " + ie.getMessage());
    }
}
