package com.ixreza.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The timing of one page load: the durations as the page reports them (text, in ms), the navigation timing
 * marks (ms) and the page's URL and WebView.
 */
public final class PageTimingInfo implements Parcelable {
    /** Durations, in this order: FirstPaint, UnloadTime, RedirectTime, CacheTime, DnsTime, ConnectTime, RequestTime, ResponseTime, DomLoadingTime, RenderTime. */
    private final String[] durations;
    /** Timing marks, in this order: LoadTime, SystemTime, ServerTime, DomComplete, SecureConnectionStart, UnloadEventStart, UnloadEventEnd, RedirectStart, RedirectEnd, FetchStart, DomainLookupStart, DomainLookupEnd, ConnectStart, ConnectEnd, RequestStart, ResponseStart, ResponseEnd, DomLoading, DomInteractive, DomContentLoadedEventStart, LoadEventStart. */
    private final long[] marks;
    private final String webviewName;
    private final String requestUrl;

    public PageTimingInfo(String webviewName, String requestUrl, String[] durations, long[] marks) {
        this.webviewName = webviewName;
        this.requestUrl = requestUrl;
        // The arrays are copied, so later changes by the caller don't reach this record; a null
        // array throws NullPointerException here. At least 10 durations and 21 marks are expected.
        // A getter past an array's end throws ArrayIndexOutOfBoundsException.
        this.durations = durations.clone();
        this.marks = marks.clone();
    }

    public String getWebviewName() {
        return webviewName;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getFirstPaint() {
        // The indexes follow the order in the durations comment. Reordering that list breaks every
        // getter after the change.
        return durations[0];
    }

    public String getUnloadTime() {
        return durations[1];
    }

    public String getRedirectTime() {
        return durations[2];
    }

    public String getCacheTime() {
        return durations[3];
    }

    public String getDnsTime() {
        return durations[4];
    }

    public String getConnectTime() {
        return durations[5];
    }

    public String getRequestTime() {
        return durations[6];
    }

    public String getResponseTime() {
        return durations[7];
    }

    public String getDomLoadingTime() {
        return durations[8];
    }

    public String getRenderTime() {
        return durations[9];
    }

    public long getLoadTime() {
        // marks[0] to marks[20], in the order of the marks comment.
        return marks[0];
    }

    public long getSystemTime() {
        return marks[1];
    }

    public long getServerTime() {
        return marks[2];
    }

    public long getDomComplete() {
        return marks[3];
    }

    public long getSecureConnectionStart() {
        return marks[4];
    }

    public long getUnloadEventStart() {
        return marks[5];
    }

    public long getUnloadEventEnd() {
        return marks[6];
    }

    public long getRedirectStart() {
        return marks[7];
    }

    public long getRedirectEnd() {
        return marks[8];
    }

    public long getFetchStart() {
        return marks[9];
    }

    public long getDomainLookupStart() {
        return marks[10];
    }

    public long getDomainLookupEnd() {
        return marks[11];
    }

    public long getConnectStart() {
        return marks[12];
    }

    public long getConnectEnd() {
        return marks[13];
    }

    public long getRequestStart() {
        return marks[14];
    }

    public long getResponseStart() {
        return marks[15];
    }

    public long getResponseEnd() {
        return marks[16];
    }

    public long getDomLoading() {
        return marks[17];
    }

    public long getDomInteractive() {
        return marks[18];
    }

    public long getDomContentLoadedEventStart() {
        return marks[19];
    }

    /**
     * The last mark, at index 20, so marks needs 21 entries.
     */
    public long getLoadEventStart() {
        return marks[20];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webviewName);
        dest.writeString(requestUrl);
        // Array writes put the length first so that createStringArray and createLongArray can size
        // the arrays on reading. The order is name, URL, durations, marks.
        dest.writeStringArray(durations);
        dest.writeLongArray(marks);
    }

    public static final Creator<PageTimingInfo> CREATOR = new Creator<PageTimingInfo>() {
        @Override
        public PageTimingInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, matching the write order.
            return new PageTimingInfo(in.readString(), in.readString(), in.createStringArray(), in.createLongArray());
        }

        @Override
        public PageTimingInfo[] newArray(int size) {
            return new PageTimingInfo[size];
        }
    };
}
