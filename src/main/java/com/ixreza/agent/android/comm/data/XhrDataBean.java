package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * One XHR the injected script reports (its JSON keys), plus the navigation start of its page.
 */
public class XhrDataBean {
    /**
     * The keys are one or two letters; only the keys travel, and the field names are for the Java
     * side.
     */
    @SerializedName("i")
    public String id;
    @SerializedName("p")
    public String pageUrl;
    @SerializedName("u")
    public String url;
    @SerializedName("m")
    public String method;
    @SerializedName("st")
    public double startTime;
    @SerializedName("s")
    public int statusCode;
    /**
     * The lengths are int, so they hold at most 2147483647.
     */
    @SerializedName("req")
    public int requestLength;
    @SerializedName("res")
    public int responseLength;
    @SerializedName("e")
    public double endTime;
    @SerializedName("fb")
    public double firstByteEndTime;
    /**
     * Duration arrives as its own key, and nothing here recomputes it from e minus st (for example
     * 42.0 - 10.5 = 31.5).
     */
    @SerializedName("d")
    public double duration;
    @SerializedName("cb")
    public String callback;
    @SerializedName("h")
    public String responseHeader;
    @SerializedName("a")
    public String action;
    @SerializedName("oe")
    public String openError;
    @SerializedName("ds")
    public double dnsStart;
    @SerializedName("de")
    public double dnsEnd;
    @SerializedName("cs")
    public double connectStart;
    @SerializedName("ce")
    public double connectEnd;
    @SerializedName("ssl")
    public double ssl;
    /**
     * tns is the only long; every other time here is a double, so mixing them needs a conversion.
     */
    @SerializedName("tns")
    public long timingNavigationStart;

    @Override
    public String toString() {
        return "XhrDataBean{" +
                "id=" + id +
                ", pageUrl=" + pageUrl +
                ", url=" + url +
                ", method=" + method +
                ", startTime=" + startTime +
                ", statusCode=" + statusCode +
                ", requestLength=" + requestLength +
                ", responseLength=" + responseLength +
                ", endTime=" + endTime +
                ", firstByteEndTime=" + firstByteEndTime +
                ", duration=" + duration +
                ", callback=" + callback +
                ", responseHeader=" + responseHeader +
                ", action=" + action +
                ", openError=" + openError +
                ", dnsStart=" + dnsStart +
                ", dnsEnd=" + dnsEnd +
                ", connectStart=" + connectStart +
                ", connectEnd=" + connectEnd +
                ", ssl=" + ssl +
                ", timingNavigationStart=" + timingNavigationStart +
                "}";
    }
}
