// Stand-in for the Meizu push SDK's MzPushMessage: a notification delivered to the app.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

public class MzPushMessage implements Serializable {
    private static int lastNotifyId;
    private final String title;
    private final String content;
    private final String selfDefineContentString;
    private final int notifyId = ++lastNotifyId;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public String getSelfDefineContentString() { return selfDefineContentString; }

    public int getNotifyId() { return notifyId; }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", notifyId=" + notifyId + "}";
    }
}
