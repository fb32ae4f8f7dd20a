/* Stands in for HMS Core's com.huawei.hms.aaid.HmsInstanceId: this app's push token, issued by the
 * push server stand-in (stubserver.PushServer) and kept in the app's preferences. */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Blocks on the network: call it off the main thread. */
    public String getToken(String appId, String scope) throws ApiException {
        SharedPreferences sp = context.getSharedPreferences(HmsMessaging.PREFS, Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = (String) HmsMessaging.server(context, "hms/token").get("token");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
