/*
 * Runnable that increments the monitor's shared counter and stores it modulo 2147483647, so
 * reaching that value wraps to 0.
 */
package com.ixreza.fault;

final class CounterResetTask implements Runnable {
    private FaultMonitor monitor;

    CounterResetTask(FaultMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
	public final void run() {
        this.monitor.counter.getAndSet(this.monitor.counter.incrementAndGet() % 2147483647);
    }
}
