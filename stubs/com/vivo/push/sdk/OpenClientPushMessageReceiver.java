// Stand-in for the Vivo push SDK's OpenClientPushMessageReceiver: decodes the stand-in's
// broadcast (reg id, pass-through message or clicked notification) and calls the callback.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra("payload");
        if (payload instanceof String) {
            onReceiveRegId(context, (String) payload);
        } else if (payload instanceof UnvarnishedMessage) {
            onTransmissionMessage(context, (UnvarnishedMessage) payload);
        } else if (payload instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) payload);
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {}

    public void onReceiveRegId(Context context, String regId) {}

    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {}
}
