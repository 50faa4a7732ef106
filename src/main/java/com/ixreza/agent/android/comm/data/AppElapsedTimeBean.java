package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * Cold, first and warm start durations.
 */
public class AppElapsedTimeBean {
    /**
     * An unset field stays 0. That looks the same as a measured duration of 0, so 0 can't be taken
     * to mean the start kind never happened.
     */
    @SerializedName("cset")
    public long coldStartElapsedTimeUs;
    @SerializedName("fset")
    public long firstStartElapsedTimeUs;
    @SerializedName("wset")
    public long warmStartElapsedTimeUs;

    @Override
    public String toString() {
        return "AppElapsedTimeBean{" +
                "coldStartElapsedTimeUs=" + coldStartElapsedTimeUs +
                ", firstStartElapsedTimeUs=" + firstStartElapsedTimeUs +
                ", warmStartElapsedTimeUs=" + warmStartElapsedTimeUs +
                "}";
    }
}
