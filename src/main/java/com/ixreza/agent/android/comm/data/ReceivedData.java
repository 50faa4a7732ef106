package com.ixreza.agent.android.comm.data;

import java.util.List;

/**
 * What the injected script hands to {@code pageData}: the page timing ({@code PD}), the resources ({@code RD})
 * and the JavaScript errors ({@code ED}, one list of strings per error), under the script's keys.
 */
public class ReceivedData {
    /**
     * These fields carry no key annotation, so the names themselves must match the script's keys.
     * Keep them as they are, uppercase included.
     */
    private PDBean PD;
    private List<RDBean> RD;
    private List<List<String>> ED;

    /**
     * Each getter returns the held object itself, not a copy. It is null while unset.
     */
    public PDBean getPD() {
        return PD;
    }

    public List<RDBean> getRD() {
        return RD;
    }

    public List<List<String>> getED() {
        return ED;
    }

    /** Page timing and page facts. */
    public static class PDBean {
        /**
         * Lowercase names are the script's keys too, so renaming any of them breaks the match.
         */
        private String pvid, url;
        private int jen, pfl;
        /**
         * Page values are long and hold whole numbers only.
         */
        private long ns, fs, dls, dle, cs, ce, scs, reqs, rsps, rspe, dl, di, dcles, dclee, dc, les, lee, ues, uee, rds, rde;

        public String getPvid() { return pvid; }
        public String getUrl() { return url; }
        public int getJen() { return jen; }
        public int getPfl() { return pfl; }
        public long getNs() { return ns; }
        public long getFs() { return fs; }
        public long getDls() { return dls; }
        public long getDle() { return dle; }
        public long getCs() { return cs; }
        public long getCe() { return ce; }
        public long getScs() { return scs; }
        public long getReqs() { return reqs; }
        public long getRsps() { return rsps; }
        public long getRspe() { return rspe; }
        public long getDl() { return dl; }
        public long getDi() { return di; }
        public long getDcles() { return dcles; }
        public long getDclee() { return dclee; }
        public long getDc() { return dc; }
        public long getLes() { return les; }
        public long getLee() { return lee; }
        public long getUes() { return ues; }
        public long getUee() { return uee; }
        public long getRds() { return rds; }
        public long getRde() { return rde; }
    }

    /** Resource timing of one resource. */
    public static class RDBean {
        private String name, rt;
        /**
         * Resource values are double, so fractional values keep their fractions. Moving a key
         * between the two beans changes its type.
         */
        private double st, dr, fs, dls, dle, cs, ce, scs, reqs, rsps, rspe, ts, ens, des;

        public String getName() { return name; }
        public String getRt() { return rt; }
        public double getSt() { return st; }
        public double getDr() { return dr; }
        public double getFs() { return fs; }
        public double getDls() { return dls; }
        public double getDle() { return dle; }
        public double getCs() { return cs; }
        public double getCe() { return ce; }
        public double getScs() { return scs; }
        public double getReqs() { return reqs; }
        public double getRsps() { return rsps; }
        public double getRspe() { return rspe; }
        public double getTs() { return ts; }
        public double getEns() { return ens; }
        public double getDes() { return des; }
    }
}
