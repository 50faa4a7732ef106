/*
 * Mutable bean pairing an integer type with a DNS event bean and a socket event bean. The
 * no-argument constructor leaves the type 0 and both events null, and toString nests each event's
 * own toString output.
 */
package com.ixreza.agent.android.net.backup;

public class NetRecordBean {
    private int mType;
    private PB_DnsEventDataBean mDnsMsg;
    private PB_SocketEventDataBean mSocketMsg;

    public NetRecordBean() {
        super();
    }

    /**
     * Keeps the given references as they are, without copying or checking, so a caller that later
     * changes one of the beans changes this record too.
     */
    public NetRecordBean(int mType, PB_DnsEventDataBean mDnsMsg, PB_SocketEventDataBean mSocketMsg) {
        super();
        this.mType = mType;
        this.mDnsMsg = mDnsMsg;
        this.mSocketMsg = mSocketMsg;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public PB_DnsEventDataBean getmDnsMsg() {
        return mDnsMsg;
    }

    public void setmDnsMsg(PB_DnsEventDataBean mDnsMsg) {
        this.mDnsMsg = mDnsMsg;
    }

    public PB_SocketEventDataBean getmSocketMsg() {
        return mSocketMsg;
    }

    public void setmSocketMsg(PB_SocketEventDataBean mSocketMsg) {
        this.mSocketMsg = mSocketMsg;
    }

    @Override
    public String toString() {
        return "NetRecord [type=" + mType + ", dnsMsg=" + mDnsMsg + ", socketMsg=" + mSocketMsg + "]";
    }
}
