// Stand-in for the Meizu push SDK's RegisterStatus: the answer to a register request.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class RegisterStatus implements Serializable {
    private final String code;
    private final String pushId;
    private final int expireTime;

    public RegisterStatus(String code, String pushId, int expireTime) {
        this.code = code;
        this.pushId = pushId;
        this.expireTime = expireTime;
    }

    public String getCode() { return code; }

    public String getPushId() { return pushId; }

    /** seconds the push id stays valid */
    public int getExpireTime() { return expireTime; }

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", pushId=" + pushId + ", expireTime=" + expireTime + "}";
    }
}
