// Stand-in for the Vivo push SDK's UnvarnishedMessage: a pass-through message.
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
    private final String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "UnvarnishedMessage{message=" + message + "}";
    }
}
