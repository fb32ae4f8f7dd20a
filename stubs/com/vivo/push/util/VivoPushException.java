// Stand-in for the Vivo push SDK's VivoPushException (PushClient.initialize fails).
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
