/*
 * Receives Meizu push SDK callbacks and routes each by kind. For notification arrival and click,
 * the message is wrapped with the MEIZU origin and a matching MeiZuPushType, then handed to the
 * shared PushEventDispatcher along with the context. Register, tag and unregister results are
 * posted on the default EventBus. Push switch and alias results are only logged. No state is kept
 * between callbacks.
 */
package com.evdanix.push.alliance.meizu

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.MeiZuPushEvent
import com.evdanix.push.alliance.event.MeiZuPushType
import com.evdanix.push.alliance.meizu.event.RegisterStatusEvent
import com.evdanix.push.alliance.meizu.event.SubTagsStatusEvent
import com.evdanix.push.alliance.meizu.event.UnRegisterStatusEvent
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import org.greenrobot.eventbus.EventBus

class MeiZuPushMessageReceiver : MzPushMessageReceiver() {
    override fun onNotificationArrived(context: Context, mzPushMessage: MzPushMessage) {
        Log.d(
            "PushAlliance",
            "MeiZuPushMessageReceiver onNotificationArrived title "
                    + mzPushMessage.title
                    + "content " + mzPushMessage.content
                    + " selfDefineContentString " + mzPushMessage.selfDefineContentString
                    + " notifyId " + mzPushMessage.notifyId
        )

        // The whole MzPushMessage travels inside the event, tagged MZ_NOTICE_ARRIVED so that
        // dispatcher handlers can tell an arrival from a click.
        val event = MeiZuPushEvent(Origin.MEIZU, MeiZuPushType.MZ_NOTICE_ARRIVED, mzPushMessage)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    override fun onNotificationClicked(context: Context, mzPushMessage: MzPushMessage) {
        Log.d(
            "PushAlliance",
            "MeiZuPushMessageReceiver onNotificationClicked title "
                    + mzPushMessage.title + "content " + mzPushMessage.content
                    + " selfDefineContentString " + mzPushMessage.selfDefineContentString
                    + " notifyId " + mzPushMessage.notifyId
        )

        // The extra log runs only when the custom content is not "{}", compared ignoring case. A
        // null string is not equal to "{}", so it is logged too.
        if (!"{}".equals(mzPushMessage.selfDefineContentString, ignoreCase = true)) {
            Log.d("PushAlliance", "MeiZuPushMessageReceiver 点击自定义消息为：" + mzPushMessage.selfDefineContentString)
        }

        // The event is dispatched whether or not custom content is present. Only the type,
        // MZ_NOTICE_CLICKED, differs from the arrival path.
        val event = MeiZuPushEvent(Origin.MEIZU, MeiZuPushType.MZ_NOTICE_CLICKED, mzPushMessage)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    /**
     * Switch status is logged with the package name and is not forwarded anywhere.
     */
    override fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {
        Log.d("PushAlliance", "MeiZuPushMessageReceiver onPushStatus " + pushSwitchStatus + " " + context.packageName)
    }

    override fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {
        // Register, tag and unregister results go to EventBus, not PushEventDispatcher. Each is
        // wrapped in its own event type.
        EventBus.getDefault().post(RegisterStatusEvent(registerStatus))
    }

    /**
     * Like push switch status, alias results stop here after logging, and no event is posted.
     */
    override fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {
        Log.d(
            "PushAlliance",
            "MeiZuPushMessageReceiver onSubAliasStatus " + subAliasStatus + " " + context.packageName
        )
    }

    /**
     * The SDK's SubTagsStatus is posted to subscribers unchanged, wrapped in SubTagsStatusEvent.
     */
    override fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {
        EventBus.getDefault().post(SubTagsStatusEvent(subTagsStatus))
    }

    /**
     * Unlike the logging-only callbacks, this one logs nothing and only posts the wrapped status.
     */
    override fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {
        EventBus.getDefault().post(UnRegisterStatusEvent(unRegisterStatus))
    }
}
