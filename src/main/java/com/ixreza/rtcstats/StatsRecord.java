package com.ixreza.rtcstats;

/**
 * One sample of a video call's media stream (WebRTC stats): who and where, send or receive, audio or video,
 * the byte and packet counters, audio level, round-trip time and the video frame size and rate.
 */
public final class StatsRecord {
    /**
     * Nothing is validated. Strings stay null and numbers stay 0 until they are set.
     */
    private String phone;
    private String roomId;
    private long timestamp;
    private String direction;
    private String mediaType;
    /**
     * The byte and packet counters are ints, so each holds at most 2,147,483,647.
     */
    private int bytesSent;
    private int bytesReceived;
    private int packetsSent;
    private int packetsReceived;
    private int packetsLost;
    private float audioLevel;
    private int rtt;
    private int frameWidth;
    private int frameHeight;
    private int frameRate;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public int getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(int bytesSent) {
        this.bytesSent = bytesSent;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(int bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    public void setPacketsSent(int packetsSent) {
        this.packetsSent = packetsSent;
    }

    public int getPacketsReceived() {
        return packetsReceived;
    }

    public void setPacketsReceived(int packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    public int getPacketsLost() {
        return packetsLost;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public float getAudioLevel() {
        return audioLevel;
    }

    public void setAudioLevel(float audioLevel) {
        this.audioLevel = audioLevel;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}
