package com.fenrenix.push.entity;

/**
 * What a local push does: tp 0 is a pass-through message, any other tp a notification whose click
 * follows tp as a pushed one does (1 activity, 2 launch, 3 URL) with val.
 */
public class LocalPushAction {
    public String val;
    public int tp;
    public Mode mode;

    public static class Mode {
        public boolean isNoDelete;
        public boolean isWakeUp;
        public boolean isVibration;
        public boolean isBell;
    }
}
