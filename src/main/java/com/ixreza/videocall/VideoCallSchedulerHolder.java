package com.ixreza.videocall;

/**
 * Holds the one video call scheduler.
 */
final class VideoCallSchedulerHolder {
    /**
     * Built when this class is first used, and the JVM runs that only once.
     */
    static final VideoCallScheduler INSTANCE = new VideoCallScheduler();
}
