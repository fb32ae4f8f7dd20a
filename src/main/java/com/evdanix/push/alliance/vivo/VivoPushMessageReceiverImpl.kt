/*
 * Receives vivo push callbacks and forwards notification clicks and pass-through messages to
 * PushEventDispatcher as VivoPushEvent objects tagged Origin.VIVO. Registration ids and service
 * peeks are only logged, and each override also calls the base receiver.
 */
package com.evdanix.push.alliance.vivo

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.VivoPushEvent
import com.evdanix.push.alliance.event.VivoPushType
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoPushMessageReceiverImpl : OpenClientPushMessageReceiver() {


    override fun onNotificationMessageClicked(
        context: Context?,
        msg: UPSNotificationMessage
    ) {
        super.onNotificationMessageClicked(context, msg)
        Log.d("PushAlliance", "VivoPushMessage onNotificationMessageClicked msg=$msg")
        // A click event carries the notification message in the fourth argument and null in the
        // pass-through slot; context is passed on even when null.
        val event = VivoPushEvent(Origin.VIVO, VivoPushType.VI_NOTICE_CLICKED, null, msg)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    override fun onReceiveRegId(
        context: Context?, regId: String?
    ) {
        super.onReceiveRegId(context, regId)
        // The registration id is logged, but no event is dispatched for it.
        Log.d("PushAlliance", "VivoPushMessage onReceiveRegId regId=$regId")
    }


    override fun onTransmissionMessage(
        context: Context?, msg: UnvarnishedMessage
    ) {
        super.onTransmissionMessage(context, msg)
        Log.d("PushAlliance", "VivoPushMessage onTransmissionMessage msg=${msg.message}")
        // Pass-through events use the opposite slot: the message goes third and null goes fourth.
        val event = VivoPushEvent(Origin.VIVO, VivoPushType.VI_PASS_THROUGH, msg, null)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    override fun peekService(myContext: Context?, service: Intent?): IBinder {
        Log.d("PushAlliance", "VivoPushMessage peekService service=$service")
        // The binder comes unchanged from the base receiver.
        return super.peekService(myContext, service)
    }
}
