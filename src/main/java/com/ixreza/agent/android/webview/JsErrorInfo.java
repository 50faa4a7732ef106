package com.ixreza.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A JavaScript crash of a page: the error dump, when, where, the cause and the user agent.
 */
public final class JsErrorInfo implements Parcelable {
    /**
     * Immutable: every field is final and set only in the constructor.
     */
    private final String errorDump;
    private final long timestamp;
    private final String webviewName;
    private final String requestUrl;
    private final String causedBy;
    private final String userAgent;

    public JsErrorInfo(String errorDump, long timestamp, String webviewName, String requestUrl, String causedBy,
                       String userAgent) {
        this.errorDump = errorDump;
        this.timestamp = timestamp;
        this.webviewName = webviewName;
        this.requestUrl = requestUrl;
        this.causedBy = causedBy;
        this.userAgent = userAgent;
    }

    public String getErrorDump() {
        return errorDump;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getWebviewName() {
        return webviewName;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getCausedBy() {
        return causedBy;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read in this order: dump, timestamp, name, URL, cause, user agent.
        // A change to one side shifts every later field.
        dest.writeString(errorDump);
        dest.writeLong(timestamp);
        dest.writeString(webviewName);
        dest.writeString(requestUrl);
        dest.writeString(causedBy);
        dest.writeString(userAgent);
    }

    public static final Creator<JsErrorInfo> CREATOR = new Creator<JsErrorInfo>() {
        @Override
        public JsErrorInfo createFromParcel(Parcel in) {
            // Left-to-right argument evaluation makes these reads follow the write order, with the
            // long second.
            return new JsErrorInfo(in.readString(), in.readLong(), in.readString(), in.readString(), in.readString(),
                    in.readString());
        }

        @Override
        public JsErrorInfo[] newArray(int size) {
            return new JsErrorInfo[size];
        }
    };
}
