package com.pingan.iobs;

/** Socket timeout of a request and how often the transport itself resends it. */
public class RetryPolicy {
    private final int timeoutMs;
    private final int maxRetries;

    public RetryPolicy(int timeoutMs, int maxRetries) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }

    /**
     * Read by Request.getTimeoutMs, in milliseconds.
     */
    public int getTimeout() {
        return timeoutMs;
    }
}
