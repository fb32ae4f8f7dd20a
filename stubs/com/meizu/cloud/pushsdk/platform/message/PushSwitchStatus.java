// Stand-in for the Meizu push SDK's PushSwitchStatus: the answer to a switchPush request.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class PushSwitchStatus implements Serializable {
    private final String code;
    private final String pushId;
    private final boolean switchOn;

    public PushSwitchStatus(String code, String pushId, boolean switchOn) {
        this.code = code;
        this.pushId = pushId;
        this.switchOn = switchOn;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + ", pushId=" + pushId + ", switchOn=" + switchOn + "}";
    }
}
