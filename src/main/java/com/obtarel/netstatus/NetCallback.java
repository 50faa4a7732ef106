package com.obtarel.netstatus;

/**
 * Receives the network status: "1" mobile, "2" Wi-Fi, "-1" none, "0" another kind of network.
 */
public interface NetCallback {
    /**
     * The status is always a String, one of the four above.
     */
    void callback(Object status);
}
