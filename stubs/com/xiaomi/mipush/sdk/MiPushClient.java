// Stand-in for the Xiaomi push SDK client (MiPushClient) and its
// server: registration, switches and topics kept in this app's SharedPreferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    /** Every device here can use the push service. */
    public static boolean shouldUseMIUIPush(Context context) {
        return true;
    }

    /**
     * Hands out a regId through the receiver's "register" command result; an app
     * without its app id or key is refused with a non-zero code and no regId.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            command(context, "register", 1L);
            return;
        }
        String regId = getRegId(context);
        if (regId == null) {
            regId = appId + ":" + UUID.randomUUID();
            sp(context).edit().putString("regId", regId).apply();
        }
        command(context, "register", 0L, regId);
    }

    /** The server forgets the regId and its topics */
    public static void unregisterPush(Context context) {
        String regId = getRegId(context);
        sp(context).edit().remove("regId").remove("topics").apply();
        command(context, "unregister", regId == null ? 1L : 0L, regId);
    }

    /** Null until registered. */
    public static String getRegId(Context context) {
        return sp(context).getString("regId", null);
    }

    public static void enablePush(Context context) {
        sp(context).edit().putBoolean("enabled", true).apply();
    }

    public static void disablePush(Context context) {
        sp(context).edit().putBoolean("enabled", false).apply();
    }

    /** Accepts no message until resumed */
    public static void pausePush(Context context, String category) {
        sp(context).edit().putBoolean("paused", true).apply();
        command(context, "accept-time", 0L, "00:00", "00:00");
    }

    public static void resumePush(Context context, String category) {
        sp(context).edit().putBoolean("paused", false).apply();
        command(context, "accept-time", 0L, "00:00", "23:59");
    }

    public static void subscribe(Context context, String topic, String category) {
        boolean ok = getRegId(context) != null;
        if (ok) {
            Set<String> topics = new HashSet<>(getAllTopic(context));
            topics.add(topic);
            sp(context).edit().putStringSet("topics", topics).apply();
        }
        command(context, "subscribe-topic", ok ? 0L : 1L, topic);
    }

    /** The command name is spelled as the receiver expects it */
    public static void unsubscribe(Context context, String topic, String category) {
        boolean ok = getRegId(context) != null;
        if (ok) {
            Set<String> topics = new HashSet<>(getAllTopic(context));
            topics.remove(topic);
            sp(context).edit().putStringSet("topics", topics).apply();
        }
        command(context, "unsubscibe-topic", ok ? 0L : 1L, topic);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(sp(context).getStringSet("topics", new HashSet<String>()));
    }

    /**
     * Server side: sends a message to this app (to every registered device when topic is null,
     * else to the topic's subscribers), as a pass-through message or as a clicked notification.
     * Returns false when the app would not get it (not registered, push off or paused, topic not
     * subscribed).
     */
    public static boolean sendMessage(Context context, String topic, String content, boolean clicked) {
        SharedPreferences sp = sp(context);
        if (getRegId(context) == null || !sp.getBoolean("enabled", false) || sp.getBoolean("paused", false)
                || (topic != null && !getAllTopic(context).contains(topic))) {
            return false;
        }
        MiPushMessage message = new MiPushMessage(UUID.randomUUID().toString(), content, topic, null);
        broadcast(context, clicked ? PushMessageReceiver.TYPE_CLICKED : PushMessageReceiver.TYPE_PASS_THROUGH, message);
        return true;
    }

    private static void command(Context context, String command, long resultCode, String... args) {
        broadcast(context, PushMessageReceiver.TYPE_COMMAND,
                new MiPushCommandMessage(command, new ArrayList<>(Arrays.asList(args)), resultCode));
    }

    private static void broadcast(Context context, int type, java.io.Serializable message) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("key_message", message);
        context.sendBroadcast(intent);
    }
}
