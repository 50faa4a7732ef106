package com.ixreza.agent.android.comm.data;

import com.ixreza.gson.annotations.SerializedName;

/**
 * The navigation timing of a page, under the injected script's keys.
 */
public class WebviewPerformanceTiming {
    /**
     * Same set of keys as WebviewPerformanceTimingBean, so one JSON object can be read into either
     * class. This one keeps the short keys as its field names.
     */
    @SerializedName("ns")
    public long ns;
    @SerializedName("fs")
    public long fs;
    @SerializedName("dls")
    public long dls;
    @SerializedName("dle")
    public long dle;
    @SerializedName("cs")
    public long cs;
    @SerializedName("ce")
    public long ce;
    /**
     * Under navigation timing, scs is 0 when the page came without a secure connection.
     */
    @SerializedName("scs")
    public long scs;
    @SerializedName("reqs")
    public long reqs;
    @SerializedName("rsps")
    public long rsps;
    @SerializedName("rspe")
    public long rspe;
    @SerializedName("dl")
    public long dl;
    @SerializedName("di")
    public long di;
    @SerializedName("dcles")
    public long dcles;
    @SerializedName("dclee")
    public long dclee;
    @SerializedName("dc")
    public long dc;
    @SerializedName("les")
    public long les;
    @SerializedName("lee")
    public long lee;
    /**
     * The unload and redirect marks are declared last here but right after ns in
     * WebviewPerformanceTimingBean. Declaration order doesn't change the keys.
     */
    @SerializedName("ues")
    public long ues;
    @SerializedName("uee")
    public long uee;
    @SerializedName("rds")
    public long rds;
    @SerializedName("rde")
    public long rde;

    @Override
    public String toString() {
        return "WebviewPerformanceTiming{" +
                "ns=" + ns +
                ", fs=" + fs +
                ", dls=" + dls +
                ", dle=" + dle +
                ", cs=" + cs +
                ", ce=" + ce +
                ", scs=" + scs +
                ", reqs=" + reqs +
                ", rsps=" + rsps +
                ", rspe=" + rspe +
                ", dl=" + dl +
                ", di=" + di +
                ", dcles=" + dcles +
                ", dclee=" + dclee +
                ", dc=" + dc +
                ", les=" + les +
                ", lee=" + lee +
                ", ues=" + ues +
                ", uee=" + uee +
                ", rds=" + rds +
                ", rde=" + rde +
                "}";
    }
}
