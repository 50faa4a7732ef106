package com.ixreza.flutter;

/**
 * Model class for Flutter network data
 */
public final class FlutterNetData {

    /** The type. */
    public String type;
    
    /** The url. */
    public String url;
    
    /** The Response code. */
    public int code;
    
    /** The contentLength. */
    public String contentLength;
    
    /** The errCode. */
    public int errCode;
    
    /** The start  Time. */
    public long startTimeUs;
    
    /** The request end Time. */
    public long requestEndTimeUs;

    /** The response start Time. */
    public long responseStartTimeUs;

    /** The end Time. */
    public long endTimeUs;

    /**
     * Default Constructor.
     */
    public FlutterNetData() {
        // Public fields are written directly by FlutterBridge; timing fields stay 0 when no
        // matching start was seen, so readers must treat 0 as unknown.
        super();
    }

    @Override
    public String toString() {
        // Used for logging only; the format carries no contract, and null strings print as "null".
        return "FlutterNetData{" +
                "type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", code=" + code +
                ", contentLength='" + contentLength + '\'' +
                ", errCode=" + errCode +
                ", startTimeUs=" + startTimeUs +
                ", requestEndTimeUs=" + requestEndTimeUs +
                ", responseStartTimeUs=" + responseStartTimeUs +
                ", endTimeUs=" + endTimeUs +
                '}';
    }
}
