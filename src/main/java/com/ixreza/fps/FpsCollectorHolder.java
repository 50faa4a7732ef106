package com.ixreza.fps;

/**
 * Singleton holder class.
 */
final class FpsCollectorHolder {
    
    /** The instance var. */
    static final FpsCollector instance = new FpsCollector((byte) 0);
}
