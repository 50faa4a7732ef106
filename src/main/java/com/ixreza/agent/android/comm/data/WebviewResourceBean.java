package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * One resource a page loaded (resource timing, in milliseconds relative to the navigation start).
 */
public class WebviewResourceBean {
    @SerializedName("n")
    public String name;
    @SerializedName("rt")
    public String resourceType;
    /**
     * ns is the one long mark; the other times are double offsets from it, since resource timing
     * gives fractional milliseconds. An absolute start is ns + startTime, for example 1000 + 12.5
     * = 1012.5.
     */
    @SerializedName("ns")
    public long navigationStart;
    @SerializedName("st")
    public double startTime;
    @SerializedName("dr")
    public double duration;
    @SerializedName("fs")
    public double fetchStart;
    @SerializedName("dls")
    public double domainLookupStart;
    @SerializedName("dle")
    public double domainLookupEnd;
    @SerializedName("cs")
    public double connectStart;
    @SerializedName("ce")
    public double connectEnd;
    /**
     * This is 0 for a resource fetched without a secure connection.
     */
    @SerializedName("scs")
    public double secureConnectionStart;
    @SerializedName("reqs")
    public double requestStart;
    @SerializedName("rsps")
    public double responseStart;
    @SerializedName("rspe")
    public double responseEnd;
    /**
     * Under resource timing the sizes are bytes, typed double like the times. They can be 0 when
     * the browser doesn't expose them for the resource.
     */
    @SerializedName("ts")
    public double transferSize;
    @SerializedName("ens")
    public double encodedBodySize;
    @SerializedName("des")
    public double decodedBodySize;

    @Override
    public String toString() {
        return "WebviewResourceBean{" +
                "name=" + name +
                ", resourceType=" + resourceType +
                ", navigationStart=" + navigationStart +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", fetchStart=" + fetchStart +
                ", domainLookupStart=" + domainLookupStart +
                ", domainLookupEnd=" + domainLookupEnd +
                ", connectStart=" + connectStart +
                ", connectEnd=" + connectEnd +
                ", secureConnectionStart=" + secureConnectionStart +
                ", requestStart=" + requestStart +
                ", responseStart=" + responseStart +
                ", responseEnd=" + responseEnd +
                ", transferSize=" + transferSize +
                ", encodedBodySize=" + encodedBodySize +
                ", decodedBodySize=" + decodedBodySize +
                "}";
    }
}
