/*
 * Plain holder for a host and three timestamps (start, end and rettime), each kept as a sec and
 * usec int pair.
 */
package com.ixreza.net.format;

public class NativeUserExceptionData {
    private int start_sec;
    private int start_usec;
    private int end_sec;
    private int end_usec;
    /**
     * rettime is a third sec/usec pair, stored the same way as start and end.
     */
    private int rettime_sec;
    private int rettime_usec;
    private String host;

    /**
     * Leaves every int at 0 and host null until the setters are used.
     */
    public NativeUserExceptionData() {
    }

    public NativeUserExceptionData(int start_sec, int start_usec, int end_sec, int end_usec, int rettime_sec, int rettime_usec, String host) {
        this.start_sec = start_sec;
        this.start_usec = start_usec;
        this.end_sec = end_sec;
        this.end_usec = end_usec;
        this.rettime_sec = rettime_sec;
        this.rettime_usec = rettime_usec;
        this.host = host;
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

    public int getRettime_sec() {
        return rettime_sec;
    }

    public void setRettime_sec(int rettime_sec) {
        this.rettime_sec = rettime_sec;
    }

    public int getRettime_usec() {
        return rettime_usec;
    }

    public void setRettime_usec(int rettime_usec) {
        this.rettime_usec = rettime_usec;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public String toString() {
        // For start 1/2, end 3/4, rettime 5/6 and host "h", this gives
        // NativeUserExceptionData{start_sec=1, start_usec=2, end_sec=3, end_usec=4, rettime_sec=5,
        // rettime_usec=6, host='h'}. A null host prints as 'null'.
        return "NativeUserExceptionData{" +
                "start_sec=" + start_sec +
                ", start_usec=" + start_usec +
                ", end_sec=" + end_sec +
                ", end_usec=" + end_usec +
                ", rettime_sec=" + rettime_sec +
                ", rettime_usec=" + rettime_usec +
                ", host='" + host + '\'' +
                '}';
    }
}
