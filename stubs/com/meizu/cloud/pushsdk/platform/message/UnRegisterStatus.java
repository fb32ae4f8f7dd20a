// Stand-in for the Meizu push SDK's UnRegisterStatus: the answer to an unregister request.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class UnRegisterStatus implements Serializable {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(boolean unRegisterSuccess) {
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() { return unRegisterSuccess; }

    @Override
    public String toString() {
        return "UnRegisterStatus{unRegisterSuccess=" + unRegisterSuccess + "}";
    }
}
