/*
 * Works like OppoAppPushMessageService but extends CompatibleDataMessageCallbackService. Each data
 * message is logged and wrapped in an OppoPushEvent with origin OPPO, type OP_PASS_THROUGH and a
 * null last argument. The event is then sent to the shared PushEventDispatcher.
 */
package com.evdanix.push.alliance.oppo

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class OppoPushMessageService : CompatibleDataMessageCallbackService() {
    override fun processMessage(context: Context?, dataMessage: DataMessage) {
        super.processMessage(context, dataMessage)
        Log.d("PushAlliance", "CompatibleDataMessageCallback processMessage dataMessage=$dataMessage")
        val oppoPushEvent = OppoPushEvent(Origin.OPPO, OppoPushType.OP_PASS_THROUGH, dataMessage, null)
        // A null context is passed on to the dispatcher unchanged.
        PushEventDispatcher.instance.dispatchPushEvent(context, oppoPushEvent)
    }

}
