package com.ixreza.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A failed WebView request: URL, status or error code, request and response headers and sizes, mime type.
 */
public final class ErrorRecord implements Parcelable {
    public String url;
    public int statusCode;
    public String requestHeader;
    public int requestDataSize;
    public String responseHeader;
    public int responseDataSize;
    public String mimeType;

    public ErrorRecord(String url, int statusCode) {
        // The short constructors leave the headers and mime type null and the sizes 0.
        this(url, statusCode, null, 0, null, 0, null);
    }

    public ErrorRecord(String url, int statusCode, String requestHeader, int requestDataSize) {
        this(url, statusCode, requestHeader, requestDataSize, null, 0, null);
    }

    public ErrorRecord(String url, int statusCode, String requestHeader, int requestDataSize, String responseHeader,
                       int responseDataSize, String mimeType) {
        this.url = url;
        this.statusCode = statusCode;
        this.requestHeader = requestHeader;
        this.requestDataSize = requestDataSize;
        this.responseHeader = responseHeader;
        this.responseDataSize = responseDataSize;
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel field for field. A parcel holds
        // no names, so a change on one side shifts every later field.
        dest.writeString(url);
        dest.writeInt(statusCode);
        dest.writeString(requestHeader);
        dest.writeInt(requestDataSize);
        dest.writeString(responseHeader);
        dest.writeInt(responseDataSize);
        dest.writeString(mimeType);
    }

    public static final Creator<ErrorRecord> CREATOR = new Creator<ErrorRecord>() {
        @Override
        public ErrorRecord createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so this reads url, status, request header
            // and size, response header and size, mime type: the order writeToParcel wrote them.
            return new ErrorRecord(in.readString(), in.readInt(), in.readString(), in.readInt(), in.readString(),
                    in.readInt(), in.readString());
        }

        @Override
        public ErrorRecord[] newArray(int size) {
            return new ErrorRecord[size];
        }
    };
}
