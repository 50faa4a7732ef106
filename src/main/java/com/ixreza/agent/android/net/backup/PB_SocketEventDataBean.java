/*
 * Mutable bean for one socket event. Besides start and end times held as Sec and Usec int pairs,
 * it stores mPid, mTid, mS, an error code, a type code, remote and local addresses and ports, a
 * byte array of content and a background flag. The remote IP is a String while mLocalIP is an int,
 * so the two are read and set differently. The no-argument constructor leaves every number 0,
 * mRemoteIp and mContent null and mBackground false.
 */
package com.ixreza.agent.android.net.backup;

import java.util.Arrays;

public class PB_SocketEventDataBean {
    private int mStartSec;
    private int mStartUsec;
    private int mEndSec;
    private int mEndUsec;
    private int mPid;
    private int mTid;
    private int mS;
    private int mErrCode;
    private int mType;
    private String mRemoteIp;
    private int mRemotePort;
    private int mLocalIP;
    private int mLocalPort;
    /**
     * The array is stored and returned by reference, never copied, so changes made through any
     * holder of it show up in this bean.
     */
    private byte[] mContent;
    private boolean mBackground;

    public PB_SocketEventDataBean() {
        super();
    }

    /**
     * The fifteen parameters follow field order, and most are ints, so a swapped argument such as
     * mRemotePort and mLocalPort still compiles. No value is checked or range-limited.
     */
    public PB_SocketEventDataBean(int mStartSec, int mStartUsec, int mEndSec, int mEndUsec, int mPid, int mTid, int mS, int mErrCode, int mType,
            String mRemoteIp, int mRemotePort, int mLocalIP, int mLocalPort, byte[] mContent, boolean mBackground) {
        super();
        this.mStartSec = mStartSec;
        this.mStartUsec = mStartUsec;
        this.mEndSec = mEndSec;
        this.mEndUsec = mEndUsec;
        this.mPid = mPid;
        this.mTid = mTid;
        this.mS = mS;
        this.mErrCode = mErrCode;
        this.mType = mType;
        this.mRemoteIp = mRemoteIp;
        this.mRemotePort = mRemotePort;
        this.mLocalIP = mLocalIP;
        this.mLocalPort = mLocalPort;
        this.mContent = mContent;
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

    public int getmS() {
        return mS;
    }

    public void setmS(int mS) {
        this.mS = mS;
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

    public String getmRemoteIp() {
        return mRemoteIp;
    }

    public void setmRemoteIp(String mRemoteIp) {
        this.mRemoteIp = mRemoteIp;
    }

    public int getmRemotePort() {
        return mRemotePort;
    }

    public void setmRemotePort(int mRemotePort) {
        this.mRemotePort = mRemotePort;
    }

    public int getmLocalIP() {
        return mLocalIP;
    }

    public void setmLocalIP(int mLocalIP) {
        this.mLocalIP = mLocalIP;
    }

    public int getmLocalPort() {
        return mLocalPort;
    }

    public void setmLocalPort(int mLocalPort) {
        this.mLocalPort = mLocalPort;
    }

    /**
     * Returns the internal array itself, so writes made by the caller change this bean's content.
     */
    public byte[] getmContent() {
        return mContent;
    }

    public void setmContent(byte[] mContent) {
        this.mContent = mContent;
    }

    public boolean ismBackground() {
        return mBackground;
    }

    public void setmBackground(boolean mBackground) {
        this.mBackground = mBackground;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each content byte as a signed decimal. For example, bytes 0x7f
        // and 0x80 appear as "[127, -128]", and null content appears as "null". Large content
        // makes the string long.
        return "PB_SocketEventData [start_sec=" + mStartSec + ", start_usec=" + mStartUsec + ", end_sec=" + mEndSec + ", end_usec=" + mEndUsec + ", pid=" + mPid
                + ", tid=" + mTid + ", s=" + mS + ", errCode=" + mErrCode + ", type=" + mType + ", remoteIp=" + mRemoteIp + ", remotePort=" + mRemotePort
                + ", localIP=" + mLocalIP + ", localPort=" + mLocalPort + ", content=" + Arrays.toString(mContent) + ", background=" + mBackground + "]";
    }
}
