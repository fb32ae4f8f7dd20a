// Stand-in for the Xiaomi push SDK's MiPushMessage: a message delivered to the app.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String content;
    private final String topic;
    private final String alias;
    /**
     * Always empty in this stub; the Xiaomi SDK fills it with the custom key-value pairs sent with
     * the message.
     */
    private final HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage(String messageId, String content, String topic, String alias) {
        this.messageId = messageId;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public String getMessageId() { return messageId; }

    public String getContent() { return content; }

    public String getTopic() { return topic; }

    public String getAlias() { return alias; }

    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + ", topic=" + topic
                + ", alias=" + alias + ", extra=" + extra + "}";
    }
}
