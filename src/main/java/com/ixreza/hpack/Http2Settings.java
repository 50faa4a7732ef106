package com.ixreza.hpack;

/**
 * The SETTINGS of one HTTP/2 connection: the values in force and the ones a SETTINGS frame announced, which
 * take force when the peer acknowledges them. Defaults are RFC 7540's.
 */
public final class Http2Settings {
    public int headerTableSize = 4096;
    public int enablePush = 1;
    public int maxConcurrentStreams = Integer.MAX_VALUE;
    public int initialWindowSize = 65535;

    /**
     * Announced values wait here until acknowledged. Max frame size and max header list size exist
     * only in this pending form.
     */
    public int pendingHeaderTableSize = 4096;
    public int pendingEnablePush = 1;
    public int pendingMaxConcurrentStreams = Integer.MAX_VALUE;
    public int pendingInitialWindowSize = 65535;
    public int pendingMaxFrameSize = 16384;
    public int pendingMaxHeaderListSize = Integer.MAX_VALUE;
}
