/* Stands in for the Heytap (Oppo) push SDK's com.heytap.msp.push.HeytapPushManager: register /
 * unRegister on the push server stand-in (stubserver.PushServer at the manifest meta-data
 * com.oppo.push.api_url), answering through ICallBackResultService; the registration id is kept in
 * the app's preferences; pause/resume hold back messages. The two deliver* methods stand in for the
 * push system sending to the device. */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import org.json.JSONObject;

import java.util.Map;

import stubserver.DeviceLink;

public class HeytapPushManager {
    private static Context context;

    public static void init(Context c, boolean debug) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("heytap_stand_in", Context.MODE_PRIVATE);
    }

    /** The stand-in device always has the push service. */
    public static boolean isSupportPush(Context c) {
        return true;
    }

    public static String getRegisterID() {
        return context == null ? null : prefs().getString("regId", null);
    }

    public static void register(Context c, String appKey, String appSecret, ICallBackResultService callback) {
        init(c, false);
        call(callback, "heytap/register", "app_key", appKey, "app_secret", appSecret);
    }

    public static void unRegister(Context c, String appKey, String appSecret, JSONObject params,
                                  ICallBackResultService callback) {
        init(c, false);
        call(callback, "heytap/unregister", "registration_id", String.valueOf(getRegisterID()));
    }

    private static void call(ICallBackResultService callback, String path, String... kv) {
        Handler main = new Handler(Looper.getMainLooper());
        Context app = context;
        new Thread(() -> {
            try {
                Map<String, Object> r = DeviceLink.post(app, "com.oppo.push.api_url", "https://api.push.oppomobile.com/", path, kv);
                int code = ((Number) r.get("code")).intValue();
                boolean register = path.endsWith("/register");
                if (code == 0) {
                    if (register) prefs().edit().putString("regId", (String) r.get("data")).commit();
                    else prefs().edit().remove("regId").commit();
                }
                main.post(() -> {
                    if (register) callback.onRegister(code, code == 0 ? getRegisterID() : null);
                    else callback.onUnRegister(code);
                });
            } catch (Exception e) {
                main.post(() -> callback.onError(-1, e.toString()));
            }
        }).start();
    }

    public static void pausePush() {
        prefs().edit().putBoolean("paused", true).apply();
    }

    public static void resumePush() {
        prefs().edit().putBoolean("paused", false).apply();
    }

    private static boolean receiving(Context c) {
        init(c, false);
        return getRegisterID() != null && !prefs().getBoolean("paused", false);
    }

    /** The push system sends a pass-through message: it reaches the app's DataMessageCallbackService
     *  while the app is registered and not paused. */
    public static boolean deliverDataMessage(Context c, DataMessage message) {
        if (!receiving(c)) return false;
        DeviceLink.startService(c, DataMessageCallbackService.ACTION, "message", message);
        return true;
    }

    /** The user taps a notification (shown while registered and not paused): opens the activity it names. */
    public static boolean deliverNotificationClick(Context c, String activity, Map<String, String> extras) {
        if (!receiving(c)) return false;
        DeviceLink.openActivity(c, activity, extras);
        return true;
    }
}
