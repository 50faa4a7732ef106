/*
 * Holds one DNS lookup event: start and end times as sec and usec int pairs, process and thread
 * ids, result code and type, host name, resolved IP, error text and a background flag.
 */
package com.ixreza.net.format;

public class DnsEventData {

    /**
     * Times arrive from NetJniUtil.OfferDnsMsg as separate sec and usec ints and are stored
     * unconverted.
     */
    private int start_sec;
    private int start_usec;
    private int end_sec;
    private int end_usec;

    private int pid;
    private int tid;
    private int errCode;
    private int type;
    private String hostname;
    private String ip;
    private String errMsg;

    /**
     * Neither constructor sets this flag, so it stays false until setBackground is called.
     */
    private boolean background;

    /**
     * Leaves ints at 0, strings null and background false until the setters fill them.
     */
    public DnsEventData() {
    }

    /**
     * Takes every field except background. NetJniUtil.OfferDnsMsg passes its retIp argument as ip
     * and its result argument as errMsg.
     */
    public DnsEventData( int start_sec, int start_usec, int end_sec, int end_usec, int pid, int tid, int errCode, int type, String hostname, String ip, String errMsg) {
        this.start_sec = start_sec;
        this.start_usec = start_usec;
        this.end_sec = end_sec;
        this.end_usec = end_usec;
        this.pid = pid;
        this.tid = tid;
        this.errCode = errCode;
        this.type = type;
        this.hostname = hostname;
        this.ip = ip;
        this.errMsg = errMsg;
    }

    public int getStart_sec() {
        return start_sec;
    }

    public void setStart_sec(int start_sec) {
        this.start_sec = start_sec;
    }

    public int getStart_usec() {
        return start_usec;
    }

    public void setStart_usec(int start_usec) {
        this.start_usec = start_usec;
    }

    public int getEnd_sec() {
        return end_sec;
    }

    public void setEnd_sec(int end_sec) {
        this.end_sec = end_sec;
    }

    public int getEnd_usec() {
        return end_usec;
    }

    public void setEnd_usec(int end_usec) {
        this.end_usec = end_usec;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    @Override
    public String toString() {
        // Labels and values are joined exactly as written, background is left out, and null
        // strings print as "null".
        return "dns---ip: " + ip + "start_sec: " + start_sec + "start_usec: " + start_usec + "end_sec: " + end_sec + "-end_usec: " + end_usec + "-hostname: " + hostname + "-pid: " + pid + "-tid: " + tid + "-type: " + type + "-errCode: "+ errCode + "-errMsg: " + errMsg;
    }
}
