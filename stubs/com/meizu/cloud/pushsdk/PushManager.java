// Stand-in for the Meizu push SDK's PushManager and its server: push id, switch and tags kept in
// this app's SharedPreferences; every answer goes to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    static final String ACTION = "com.meizu.flyme.push.intent.MESSAGE";
    /** seconds a push id stays valid */
    private static final int EXPIRE_TIME = 7 * 24 * 3600;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("meizu_push_stand_in", Context.MODE_PRIVATE);
    }

    /** An app without its app id or key is refused: a code other than "200" and no push id. */
    public static void register(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            send(context, MzPushMessageReceiver.REGISTER, new RegisterStatus("110000", null, 0));
            return;
        }
        String pushId = getPushId(context);
        if (pushId == null) {
            pushId = appId + ":" + UUID.randomUUID();
            sp(context).edit().putString("pushId", pushId).putBoolean("switch", true).apply();
        }
        send(context, MzPushMessageReceiver.REGISTER, new RegisterStatus("200", pushId, EXPIRE_TIME));
    }

    /** The server forgets the push id and its tags. */
    public static void unRegister(Context context, String appId, String appKey) {
        boolean registered = getPushId(context) != null;
        sp(context).edit().remove("pushId").remove("tags").apply();
        send(context, MzPushMessageReceiver.UNREGISTER, new UnRegisterStatus(registered));
    }

    public static String getPushId(Context context) {
        return sp(context).getString("pushId", null);
    }

    /** type 0: notification messages */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int type, boolean switcher) {
        boolean valid = pushId != null && pushId.equals(getPushId(context));
        if (valid) {
            sp(context).edit().putBoolean("switch", switcher).apply();
        }
        send(context, MzPushMessageReceiver.PUSH_STATUS,
                new PushSwitchStatus(valid ? "200" : "110002", pushId, sp(context).getBoolean("switch", false)));
    }

    public static void checkSubScribeTags(Context context, String appId, String appKey, String pushId) {
        editTags(context, pushId, null, false);
    }

    /** tags: comma separated */
    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        editTags(context, pushId, tags, true);
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        editTags(context, pushId, tags, false);
    }

    /** Every reply carries the push id's full tag list as it then stands. */
    private static void editTags(Context context, String pushId, String tags, boolean subscribe) {
        boolean valid = pushId != null && pushId.equals(getPushId(context));
        Set<String> held = tags(context);
        if (valid && tags != null) {
            if (subscribe) {
                held.addAll(Arrays.asList(tags.split(",")));
            } else {
                held.removeAll(Arrays.asList(tags.split(",")));
            }
            sp(context).edit().putStringSet("tags", held).apply();
        }
        send(context, MzPushMessageReceiver.SUB_TAGS, new SubTagsStatus(valid ? "200" : "110002", pushId, held));
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(sp(context).getStringSet("tags", new HashSet<String>()));
    }

    /**
     * Server side: sends a notification to this app (to every device when tag is null, else to
     * the tag's subscribers); it arrives, or with clicked the user has clicked it. Returns false
     * when the app would not get it (not registered, switched off, tag not subscribed).
     */
    public static boolean sendMessage(Context context, String tag, String content, boolean clicked) {
        if (getPushId(context) == null || !sp(context).getBoolean("switch", false)
                || (tag != null && !tags(context).contains(tag))) {
            return false;
        }
        MzPushMessage message = new MzPushMessage(content, content, null);
        send(context, clicked ? MzPushMessageReceiver.CLICKED : MzPushMessageReceiver.ARRIVED, message);
        return true;
    }

    private static void send(Context context, int method, Serializable payload) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("method", method);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
