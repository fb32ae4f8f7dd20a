/*
 * Receives Xiaomi push SDK callbacks and turns them into events for the rest of the library.
 * Pass-through, arrived and clicked messages are wrapped in a MiPushEvent with a type for each
 * callback, then sent through the shared PushEventDispatcher. Command results are sorted by their
 * command name, and only a result code of 0 updates state. Registration, unregistration and topic
 * changes are also posted on the default EventBus. The registration id, alias, account, topic and
 * accepted time window are kept in nullable fields of this receiver instance, and each is
 * overwritten by the latest successful callback.
 */
package com.evdanix.push.alliance.mipush

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.MiPushEvent
import com.evdanix.push.alliance.event.MiPushType
import com.evdanix.push.alliance.mipush.event.RegisterEvent
import com.evdanix.push.alliance.mipush.event.SubscribeTopicEvent
import com.evdanix.push.alliance.mipush.event.UnRegisterEvent
import com.evdanix.push.alliance.mipush.event.UnSubscribeTopicEvent
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

class MiPushMessageReceiver : PushMessageReceiver() {

    /**
     * Set from the first command argument of a successful register or unregister result.
     */
    private var mRegId: String? = null

    private var mAlias: String? = null

    private var mAccount: String? = null

    /**
     * Start and end of the accepted time window, taken from the first and second arguments of a
     * successful accept-time command.
     */
    private var mStartTime: String? = null

    private var mEndTime: String? = null

    private var mTopic: String? = null


    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        Log.d("PushAlliance", "MiPushMessageReceiver onReceivePassThroughMessage=" + message.toString())
        // The topic takes priority: a message with both a topic and an alias updates only mTopic,
        // and a message with neither changes no field.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        }
        // The message is dispatched whether or not a topic or alias was found.
        val event = MiPushEvent(Origin.XIAOMI, MiPushType.MI_PASS_THROUGH, message)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    /**
     * Same topic-over-alias rule as the pass-through handler, but tagged as an arrived
     * notification.
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        Log.d("PushAlliance", "MiPushMessageReceiver onNotificationMessageArrived=" + message.toString())
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        }
        val event = MiPushEvent(Origin.XIAOMI, MiPushType.MI_NOTICE_ARRIVED, message)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    /**
     * Same topic-over-alias rule again, but tagged as a clicked notification.
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        Log.d("PushAlliance", "MiPushMessageReceiver onNotificationMessageClicked=" + message.toString())
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        }
        val event = MiPushEvent(Origin.XIAOMI, MiPushType.MI_NOTICE_CLICKED, message)
        PushEventDispatcher.instance.dispatchPushEvent(context, event)
    }

    /**
     * Sorts a command result by its name and, only on success (result code 0), stores the matching
     * arguments and posts an event for register, unregister, subscribe and unsubscribe. Any other
     * result code, or an unknown command name, leaves all state unchanged.
     */
    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        Log.d("PushAlliance", "MiPushMessageReceiver onCommandResult=" + message.toString())
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        // Index checks keep a short or null argument list from throwing: with one argument,
        // cmdArg1 is that value and cmdArg2 is null.
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
                // Subscribers get the id just stored, not an older value.
                EventBus.getDefault().post( RegisterEvent(mRegId!!))
            }
        } else if ("unregister" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
                EventBus.getDefault().post(UnRegisterEvent(mRegId!!))
            }
        } else if ("set-alias" == command) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("set-account" == command) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1
            }
        } else if ("unset-account" == command) {
            // As with alias, unset stores the argument instead of clearing the field.
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
                EventBus.getDefault().post(SubscribeTopicEvent(mTopic!!))
            }
        } else if ("unsubscibe-topic" == command) {
            // command name spelled as the push SDK reports it
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
                EventBus.getDefault().post(UnSubscribeTopicEvent(mTopic!!))
            }
        } else if ("accept-time" == command) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }
    }

    /**
     * Handles only the register command here, so other commands passed to this callback are
     * ignored.
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        // Logs mRegId as it stood before this result is applied.
        Log.d("PushAlliance", "MiPushMessageReceiver onReceiveRegisterResult regId=$mRegId")
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        val cmdArg1 = if (arguments != null && arguments.size > 0) arguments[0] else null
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                // Unlike onCommandResult, this path stores the id but posts no RegisterEvent.
                mRegId = cmdArg1
            }
        }
    }

    companion object {

        /**
         * Formats the current time as month-day and a 12-hour clock with no AM/PM marker, so
         * 14:05:09 and 02:05:09 print the same.
         */
        @SuppressLint("SimpleDateFormat")
        private fun getSimpleDate(): String {
            val sdf = SimpleDateFormat("MM-dd hh:mm:ss")
            return sdf.format(Date())
        }
    }

}
