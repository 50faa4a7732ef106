package com.xiaomi.mipush.sdk;

/**
 * STAND-IN for the Xiaomi push client's message (the client is not served by any registry).
 */
public class MiPushMessage {
    private final String title;
    private final String description;
    private final String content;
    private final int notifyId;

    public MiPushMessage(String title, String description, String content, int notifyId) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", notifyId=" + notifyId + "}";
    }
}
