package com.fenrenix.push.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed notice shown in the floating view or on the lock screen.
 */
public class NoticeModel implements Serializable {
    public String id;
    public String title;
    public String content;
    public String packageName;
    public String messageString;
    /**
     * notifyId is not set here and starts at 0.
     */
    public int notifyId;

    public NoticeModel(String packageName, JSONObject msg) {
        this.packageName = packageName;
        // optString gives "" for a missing key, so these fields are not null.
        this.id = msg.optString("id");
        this.title = msg.optString("title");
        this.content = msg.optString("content");
        this.messageString = msg.toString();
    }
}
