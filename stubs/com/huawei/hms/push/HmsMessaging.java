/* Stands in for HMS Core's com.huawei.hms.push.HmsMessaging: auto-init (a push token to the app's
 * HmsMessageService), push on/off, and topic subscribe/unsubscribe on the push server stand-in
 * (stubserver.PushServer at the manifest meta-data com.huawei.push.api_url). The two deliver*
 * methods stand in for the push system sending to the device. */
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.util.Map;

import stubserver.DeviceLink;

public class HmsMessaging {
    public static final String PREFS = "hms_stand_in";
    private final Context context;
    private final SharedPreferences sp;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    /** A call to the push server; a code other than 80000000 is an ApiException. */
    public static Map<String, Object> server(Context context, String path, String... kv) throws ApiException {
        try {
            Map<String, Object> r = DeviceLink.post(context, "com.huawei.push.api_url",
                    "https://push-api.cloud.huawei.com/", path, kv);
            if (!"80000000".equals(r.get("code"))) throw new ApiException(Integer.parseInt((String) r.get("code")), (String) r.get("msg"));
            return r;
        } catch (IOException e) {
            throw new ApiException(-1, e.toString());
        }
    }

    public boolean isAutoInitEnabled() {
        return sp.getBoolean("autoInit", false);
    }

    public void setAutoInitEnabled(boolean enabled) {
        sp.edit().putBoolean("autoInit", enabled).apply();
        if (!enabled) return;
        Task.call(() -> HmsInstanceId.getInstance(context).getToken(null, "HCM")).addOnCompleteListener(task -> {
            if (task.isSuccessful()) DeviceLink.startService(context, HmsMessageService.ACTION, "token", task.getResult());
            else HMSLog.e("HmsMessaging", "no push token: " + task.getException());
        });
    }

    public Task<Void> turnOnPush() {
        return setPush(true);
    }

    public Task<Void> turnOffPush() {
        return setPush(false);
    }

    private Task<Void> setPush(boolean on) {
        return Task.call(() -> {
            sp.edit().putBoolean("pushOn", on).apply();
            return null;
        });
    }

    public Task<Void> subscribe(String topic) {
        return topic("hms/subscribe", topic);
    }

    public Task<Void> unsubscribe(String topic) {
        return topic("hms/unsubscribe", topic);
    }

    private Task<Void> topic(String path, String topic) {
        return Task.call(() -> {
            server(context, path, "token", HmsInstanceId.getInstance(context).getToken(null, "HCM"), "topic", topic);
            return null;
        });
    }

    /** The push system sends a pass-through message: it reaches the app's HmsMessageService. */
    public static void deliverDataMessage(Context context, Map<String, String> data) {
        DeviceLink.startService(context, HmsMessageService.ACTION, "message", new RemoteMessage(data));
    }

    /** The user taps a notification (shown only while push is on): opens the activity it names. */
    public static boolean deliverNotificationClick(Context context, String activity, Map<String, String> extras) {
        if (!getInstance(context).sp.getBoolean("pushOn", true)) return false;
        DeviceLink.openActivity(context, activity, extras);
        return true;
    }
}
