// Stand-in for the Xiaomi push SDK client (MiPushClient, named n_2 as its caller names it) and its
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

public class n_2 {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    /** isSupport */
    public static boolean g0(Context context) {
        return true;
    }

    /**
     * register: hands out a regId through the receiver's "register" command result; an app
     * without its app id or key is refused with a non-zero code and no regId.
     */
    public static void K(Context context, String appId, String appKey) {
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            command(context, "register", 1L);
            return;
        }
        String regId = D(context);
        if (regId == null) {
            regId = appId + ":" + UUID.randomUUID();
            sp(context).edit().putString("regId", regId).apply();
        }
        command(context, "register", 0L, regId);
    }

    /** unregister: the server forgets the regId and its topics */
    public static void k0(Context context) {
        String regId = D(context);
        sp(context).edit().remove("regId").remove("topics").apply();
        command(context, "unregister", regId == null ? 1L : 0L, regId);
    }

    /** regId, null until registered */
    public static String D(Context context) {
        return sp(context).getString("regId", null);
    }

    /** enablePush */
    public static void t(Context context) {
        sp(context).edit().putBoolean("enabled", true).apply();
    }

    /** disablePush */
    public static void s(Context context) {
        sp(context).edit().putBoolean("enabled", false).apply();
    }

    /** pausePush: accepts no message until resumed */
    public static void H(Context context, String category) {
        sp(context).edit().putBoolean("paused", true).apply();
        command(context, "accept-time", 0L, "00:00", "00:00");
    }

    /** resumePush */
    public static void W(Context context, String category) {
        sp(context).edit().putBoolean("paused", false).apply();
        command(context, "accept-time", 0L, "00:00", "23:59");
    }

    /** subscribe */
    public static void h0(Context context, String topic, String category) {
        boolean ok = D(context) != null;
        if (ok) {
            Set<String> topics = new HashSet<>(w(context));
            topics.add(topic);
            sp(context).edit().putStringSet("topics", topics).apply();
        }
        command(context, "subscribe-topic", ok ? 0L : 1L, topic);
    }

    /** unsubscribe; the command name is spelled as the receiver expects it */
    public static void l0(Context context, String topic, String category) {
        boolean ok = D(context) != null;
        if (ok) {
            Set<String> topics = new HashSet<>(w(context));
            topics.remove(topic);
            sp(context).edit().putStringSet("topics", topics).apply();
        }
        command(context, "unsubscibe-topic", ok ? 0L : 1L, topic);
    }

    /** allTopics */
    public static List<String> w(Context context) {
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
        if (D(context) == null || !sp.getBoolean("enabled", false) || sp.getBoolean("paused", false)
                || (topic != null && !w(context).contains(topic))) {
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
