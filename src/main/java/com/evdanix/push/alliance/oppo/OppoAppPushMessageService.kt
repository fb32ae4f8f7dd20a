/*
 * Receives pass-through data messages through the DataMessageCallbackService hook and logs each
 * one. It wraps each message in an OppoPushEvent with origin OPPO, type OP_PASS_THROUGH and a null
 * last argument, then forwards it to the shared PushEventDispatcher.
 */
package com.evdanix.push.alliance.oppo

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoAppPushMessageService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, dataMessage: DataMessage) {
        // The base class handling runs before the event is dispatched.
        super.processMessage(context, dataMessage)
        Log.d("PushAlliance", "DataMessageCallback processMessage dataMessage=$dataMessage")
        val oppoPushEvent =OppoPushEvent(Origin.OPPO,OppoPushType.OP_PASS_THROUGH,dataMessage,null)
        PushEventDispatcher.instance.dispatchPushEvent(context, oppoPushEvent)
    }
}
