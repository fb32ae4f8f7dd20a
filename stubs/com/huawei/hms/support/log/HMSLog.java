/* Stands in for HMS Core's com.huawei.hms.support.log.HMSLog: writes to logcat. */
package com.huawei.hms.support.log;

import android.util.Log;

public final class HMSLog {
    private HMSLog() {}

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
