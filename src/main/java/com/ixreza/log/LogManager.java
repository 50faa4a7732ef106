/*
 * Hands out one shared logger; setLogger retargets it for every existing holder.
 */
package com.ixreza.log;

public final class LogManager {
	private static DelegatingLogger delegate = new DelegatingLogger();

	public static Logger getLogger() {
		return delegate;
	}

	public static void setLogger(Logger logger) {
		delegate.setDelegate(logger);
	}
}
