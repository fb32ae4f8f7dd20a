/* Stands in for HMS Core's com.huawei.hms.push.HmsMessageService: the app's service (action
 * com.huawei.push.action.MESSAGING_EVENT) that HMS starts with a new push token or a message. */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("token")) onNewToken(intent.getStringExtra("token"));
        if (intent != null && intent.hasExtra("message")) {
            onMessageReceived((RemoteMessage) intent.getSerializableExtra("message"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
