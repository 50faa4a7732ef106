/*
 * Mutable bean for one DNS event. Its start and end times are each held as separate Sec and Usec
 * integers, alongside mPid, mTid, an error code and message, a type code, a host name, an IP
 * string and a background flag. The no-argument constructor leaves every int at 0, every String
 * null and mBackground false.
 */
package com.ixreza.agent.android.net.backup;

public class PB_DnsEventDataBean {
    /**
     * Each time is kept as two separate ints. No method here combines, checks or normalizes them,
     * so any value passed in is stored as given.
     */
    private int mStartSec;
    private int mStartUsec;
    private int mEndSec;
    private int mEndUsec;
    private int mPid;
    private int mTid;
    private int mErrCode;
    private int mType;
    private String mHostname;
    private String mIp;
    private String mErrMsg;
    private boolean mBackground;

    public PB_DnsEventDataBean() {
        super();
    }

    /**
     * Parameters follow field order, with eight ints in a row, so swapping two of them is not
     * caught by the compiler. For example, passing mErrCode and mType in reverse order still
     * compiles.
     */
    public PB_DnsEventDataBean(int mStartSec, int mStartUsec, int mEndSec, int mEndUsec, int mPid, int mTid, int mErrCode, int mType, String mHostname, String mIp,
            String mErrMsg, boolean mBackground) {
        super();
        this.mStartSec = mStartSec;
        this.mStartUsec = mStartUsec;
        this.mEndSec = mEndSec;
        this.mEndUsec = mEndUsec;
        this.mPid = mPid;
        this.mTid = mTid;
        this.mErrCode = mErrCode;
        this.mType = mType;
        this.mHostname = mHostname;
        this.mIp = mIp;
        this.mErrMsg = mErrMsg;
        this.mBackground = mBackground;
    }

    public int getmStartSec() {
        return mStartSec;
    }

    public void setmStartSec(int mStartSec) {
        this.mStartSec = mStartSec;
    }

    public int getmStartUsec() {
        return mStartUsec;
    }

    public void setmStartUsec(int mStartUsec) {
        this.mStartUsec = mStartUsec;
    }

    public int getmEndSec() {
        return mEndSec;
    }

    public void setmEndSec(int mEndSec) {
        this.mEndSec = mEndSec;
    }

    public int getmEndUsec() {
        return mEndUsec;
    }

    public void setmEndUsec(int mEndUsec) {
        this.mEndUsec = mEndUsec;
    }

    public int getmPid() {
        return mPid;
    }

    public void setmPid(int mPid) {
        this.mPid = mPid;
    }

    public int getmTid() {
        return mTid;
    }

    public void setmTid(int mTid) {
        this.mTid = mTid;
    }

    public int getmErrCode() {
        return mErrCode;
    }

    public void setmErrCode(int mErrCode) {
        this.mErrCode = mErrCode;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmHostname() {
        return mHostname;
    }

    public void setmHostname(String mHostname) {
        this.mHostname = mHostname;
    }

    public String getmIp() {
        return mIp;
    }

    public void setmIp(String mIp) {
        this.mIp = mIp;
    }

    public String getmErrMsg() {
        return mErrMsg;
    }

    public void setmErrMsg(String mErrMsg) {
        this.mErrMsg = mErrMsg;
    }

    public boolean ismBackground() {
        return mBackground;
    }

    public void setmBackground(boolean mBackground) {
        this.mBackground = mBackground;
    }

    @Override
    public String toString() {
        // Prints every field under a snake_case label such as start_sec. Null strings in
        // mHostname, mIp or mErrMsg appear as "null" through string concatenation.
        return "PB_DnsEventData [start_sec=" + mStartSec + ", start_usec=" + mStartUsec + ", end_sec=" + mEndSec + ", end_usec=" + mEndUsec + ", pid=" + mPid
                + ", tid=" + mTid + ", errCode=" + mErrCode + ", type=" + mType + ", hostname=" + mHostname + ", ip=" + mIp + ", errMsg=" + mErrMsg + ", background="
                + mBackground + "]";
    }

}
