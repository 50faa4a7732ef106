/*
 * Holds one socket event from NetJniUtil. It covers start and end times as sec and usec ints,
 * process, thread and socket ids, result code and type, the remote address as a string with its
 * port, and the local address as an int with its port. It also holds an optional payload and a
 * background flag. The payload is copied on the way in and returned as stored, and
 * describeContents reports 0 for the Parcelable contract.
 */
package com.ixreza.net.format;

import android.os.Parcel;
import android.os.Parcelable;

public class SocketEventData implements Parcelable {
    private int start_sec;
    private int start_usec;
    private int end_sec;
    private int end_usec;
    private int pid;
    private int tid;
    private int socketId;
    private int errCode;
    private int type;
    private String remoteIP;
    private int remotePort;
    /**
     * The local address is an int while remoteIP is a String, and toString prints the int as it
     * is.
     */
    private int localIP;
    private int localPort;

    private byte[] content;

    /**
     * Neither constructor sets this flag; it stays false until setBackground is called.
     */
    private boolean background;

    public SocketEventData() {
    }

    /**
     * Copies content into a new array, so later changes to the caller's array do not show here. A
     * null or zero-length array is stored as null, so new byte[0] makes getContent() return null.
     */
    public SocketEventData(int start_sec, int start_usec, int end_sec, int end_usec, int pid, int tid, int socketId, int errCode, int type, String remoteIP, int remotePort, int localIP, int localPort, byte[] content) {
        this.start_sec = start_sec;
        this.start_usec = start_usec;
        this.end_sec = end_sec;
        this.end_usec = end_usec;
        this.pid = pid;
        this.tid = tid;
        this.socketId = socketId;
        this.errCode = errCode;
        this.type = type;
        this.remoteIP = remoteIP;
        this.remotePort = remotePort;
        this.localIP = localIP;
        this.localPort = localPort;
        this.content = null;
        if (content != null && content.length > 0) {
            this.content = new byte[content.length];
            System.arraycopy(content, 0, this.content, 0, content.length);
        }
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

    public int getSocketId() {
        return socketId;
    }

    public void setSocketId(int socketId) {
        this.socketId = socketId;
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

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getLocalIP() {
        return localIP;
    }

    public void setLocalIP(int localIP) {
        this.localIP = localIP;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /**
     * Returns the stored array itself, so writes through it change this event.
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * Same copy rule as the constructor: null or empty input sets content to null.
     */
    public void setContent(byte[] content) {
        this.content = null;
        if (content != null && content.length > 0) {
            this.content = new byte[content.length];
            System.arraycopy(content, 0, this.content, 0, content.length);
        }
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    @Override
    public String toString() {
        // Leaves out start_sec, end_sec, the payload and the background flag. The socket id is
        // printed under "-s: ".
        return "socket---remoteIp: " + remoteIP + "-remotePort: " + remotePort + "-localIp: " + localIP + "-localPort: " + localPort + "start_usec: " + start_usec + "-end_usec: " + end_usec + "-pid: " + pid + "-tid: " + tid + "-type: " + type + "-errCode: " + errCode + "-s: " + socketId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
