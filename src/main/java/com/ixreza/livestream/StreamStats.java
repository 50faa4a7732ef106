/*
 * Mutable latest quality, frame rate and bitrate for one stream id.
 */
package com.ixreza.livestream;

final class StreamStats {
    int quality;
    int framesPerSecond;
    int bitrate;

    StreamStats(LiveStreamMonitor liveStreamMonitor) {
    }
}
