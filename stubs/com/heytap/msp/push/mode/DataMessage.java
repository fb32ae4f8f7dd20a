/* Stands in for the Heytap push SDK's com.heytap.msp.push.mode.DataMessage: a pass-through message. */
package com.heytap.msp.push.mode;

import java.io.Serializable;

public class DataMessage implements Serializable {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DataMessage{content=" + content + "}";
    }
}
