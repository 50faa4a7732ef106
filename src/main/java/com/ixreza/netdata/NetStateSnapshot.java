package com.ixreza.netdata;

/**
 * The network state when a transfer or record was made: network subtype, signal (ping delay) and the network
 * type name ("wifi", "net", "wap").
 */
public final class NetStateSnapshot {
    private final int netType;
    private final int signal;
    private final String accessType;

    /**
     * Values are fixed at creation, so later network changes don't alter a snapshot.
     */
    public NetStateSnapshot(int netType, int signal, String accessType) {
        this.netType = netType;
        this.signal = signal;
        this.accessType = accessType;
    }

    public final int getNetType() {
        return netType;
    }

    public final int getSignal() {
        return signal;
    }

    public final String getAccessType() {
        return accessType;
    }
}
