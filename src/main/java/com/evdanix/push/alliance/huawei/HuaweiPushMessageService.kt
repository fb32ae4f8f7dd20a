/*
 * Takes callbacks from the HMS push service and passes them on. A new push token goes out on
 * EventBus as a PushTokenEvent, and each received message is wrapped as a pass-through
 * HuaweiPushEvent and handed, with this service as the context, to PushEventDispatcher.
 */
package com.evdanix.push.alliance.huawei

import android.util.Log
import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.HuaweiPushType
import com.evdanix.push.alliance.huawei.event.PushTokenEvent
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import org.greenrobot.eventbus.EventBus

class HuaweiPushMessageService : HmsMessageService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("PushAlliance", "HuaweiPushMessageService onNewToken token=$token")
        // HuaweiAdapter syncs tags once it has the push token.
        EventBus.getDefault().post(PushTokenEvent(token))
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        Log.d("PushAlliance", "HuaweiPushMessageService onMessageReceived message=$message")
        // The message may be null; the safe call then leaves the data map null too, and the event
        // is still dispatched.
        val event = HuaweiPushEvent(Origin.HUAWEI, HuaweiPushType.OP_PASS_THROUGH, message, message?.dataOfMap)
        PushEventDispatcher.instance.dispatchPushEvent(this, event)
    }
}
