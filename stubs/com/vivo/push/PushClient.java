// Stand-in for the Vivo push SDK's PushClient and its server: reg id, switch and topics kept in
// this app's SharedPreferences; answers reach the IPushActionListener on the main thread.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.util.VivoPushException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushClient {
    static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    /** answer codes: 0 done, 101 not initialized, 102 push is off */
    private static final int OK = 0, NOT_INITIALIZED = 101, PUSH_OFF = 102;
    private static PushClient instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushClient(app);
        }
        return instance;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE);
    }

    /** Reads the app id and api key the app declares as manifest meta-data. */
    public void initialize() throws VivoPushException {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new VivoPushException(e.getMessage());
        }
        if (meta == null || meta.get("com.vivo.push.app_id") == null || meta.get("com.vivo.push.api_key") == null) {
            throw new VivoPushException("com.vivo.push.app_id and com.vivo.push.api_key meta-data are required");
        }
        initialized = true;
    }

    public boolean isSupport() {
        return true;
    }

    /** Turns push on; the reg id is handed to the receiver. */
    public void turnOnPush(IPushActionListener listener) {
        if (initialized) {
            String regId = getRegId();
            if (regId == null) {
                regId = UUID.randomUUID().toString();
            }
            sp().edit().putString("regId", regId).putBoolean("on", true).apply();
            send(regId);
        }
        answer(listener, initialized ? OK : NOT_INITIALIZED);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (initialized) {
            sp().edit().putBoolean("on", false).apply();
        }
        answer(listener, initialized ? OK : NOT_INITIALIZED);
    }

    public String getRegId() {
        return sp().getString("regId", null);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        editTopic(topic, true, listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        editTopic(topic, false, listener);
    }

    private void editTopic(String topic, boolean add, IPushActionListener listener) {
        int state = !initialized ? NOT_INITIALIZED : !sp().getBoolean("on", false) ? PUSH_OFF : OK;
        if (state == OK) {
            Set<String> topics = new HashSet<>(getTopics());
            if (add) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            sp().edit().putStringSet("topics", topics).apply();
        }
        answer(listener, state);
    }

    public List<String> getTopics() {
        return new ArrayList<>(sp().getStringSet("topics", new HashSet<String>()));
    }

    private void answer(final IPushActionListener listener, final int state) {
        if (listener != null) {
            handler.post(() -> listener.onStateChanged(state));
        }
    }

    /**
     * Server side: sends a message to this app (to every device when topic is null, else to the
     * topic's subscribers), as a pass-through message or as a clicked notification. Returns false
     * when the app would not get it (push off, topic not subscribed).
     */
    public static boolean sendMessage(Context context, String topic, String content, boolean clicked) {
        PushClient client = getInstance(context);
        if (client.getRegId() == null || !client.sp().getBoolean("on", false)
                || (topic != null && !client.getTopics().contains(topic))) {
            return false;
        }
        client.send(clicked ? new UPSNotificationMessage(content, content) : new UnvarnishedMessage(content));
        return true;
    }

    /** The receiver tells a reg id, a message and a click apart by the payload's class. */
    private void send(Serializable payload) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
    }
}
