/*
 * Turns a serialized push event carried in a broadcast into calls on overridable callbacks.
 * onReceive reads the AbsPushEvent from the "event" extra and branches on its origin. It then
 * casts the event to the matching event class and branches on that class's type field. Only
 * pass-through, notice-clicked and notice-arrived types reach a callback. Every callback is an
 * empty open method, so a subclass that overrides none of them receives broadcasts but acts on
 * none.
 */
package com.evdanix.push.alliance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.HuaweiPushType
import com.evdanix.push.alliance.event.MeiZuPushEvent
import com.evdanix.push.alliance.event.MeiZuPushType
import com.evdanix.push.alliance.event.MiPushEvent
import com.evdanix.push.alliance.event.MiPushType
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import com.evdanix.push.alliance.event.VivoPushEvent
import com.evdanix.push.alliance.event.VivoPushType

/**
 * Declares no abstract members; a subclass chooses which of the open callbacks below to override.
 */
abstract class PushReceiver : BroadcastReceiver() {

    /**
     * context may be null and is passed to the callbacks unchanged. A null intent or a missing
     * event extra ends handling without any callback.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("PushAlliance", "PushReceiver context=$context")
        intent?.run {
            (getSerializableExtra("event") as AbsPushEvent?)?.run {
                Log.d("PushAlliance", "PushReceiver event=${this}\nPushReceiver origin=${origin.alias}")
                // Each branch assumes the event's runtime class matches its origin, for example
                // origin XIAOMI with a MiPushEvent. The cast also smart-casts this, so the
                // subclass's type field can be read.
                when (origin) {
                    Origin.XIAOMI -> {//小米推送回调执行
                        this as MiPushEvent
                        // Of the XIAOMI types listed here, only pass-through, notice clicked and
                        // notice arrived are forwarded. Registration, alias, account and topic
                        // responses are accepted and dropped.
                        when (miPushType) {
                            MiPushType.MI_REGISTER_RESUME -> {
                                //小米推送拉取客户端
                            }
                            MiPushType.MI_PASS_THROUGH -> {
                                //小米推送透传消息
                                onMiPassThroughMessage(context, this)
                            }
                            MiPushType.MI_NOTICE_CLICKED -> {
                                //小米推送通知栏通知被点击
                                onMiNoticeMessageClicked(context, this)
                            }
                            MiPushType.MI_NOTICE_ARRIVED -> {
                                //小米推送通知栏通知到达
                                onMiNoticeMessageArrived(context, this)
                            }
                            MiPushType.MI_REGISTER_RESPONSE -> {
                                //小米推送注册设备响应
                            }
                            MiPushType.MI_SUBSCRIBE_TOPIC_RESPONSE -> {
                                //小米推送订阅topic响应
                            }
                            MiPushType.MI_SET_ALIAS_RESPONSE -> {
                                //小米推送设置别名响应
                            }
                            MiPushType.MI_SET_ACCOUNT_RESPONSE -> {
                                //小米推送用户account响应；
                            }
                            MiPushType.MI_UNSET_ALIAS_RESPONSE -> {
                                //小米推送删除别名响应；
                            }
                            MiPushType.MI_UNSET_ACCOUNT_RESPONSE -> {
                                //小米推送删除用户account响应；
                            }
                            MiPushType.MI_UNSUBSCRIBE_TOPIC_RESPOND -> {
                                //小米推送删除topic响应
                            }
                            MiPushType.MI_UNREGISTER_RESPONSE -> {
                                //小米推送注销设备响应
                            }
                        }
                    }
                    Origin.OPPO -> {//OPPO推送回调执行
                        this as OppoPushEvent
                        when (oppoPushType) {
                            OppoPushType.OP_PASS_THROUGH -> {
                                //OPPO推送透传消息
                                onOppoProcessMessage(context, this)
                            }
                            // Unlike pass-through, a click forwards only the event's extras map.
                            // PushNoDisplayActivity builds its OPPO click events with a null third
                            // argument and its parsed extras.
                            OppoPushType.OP_NOTICE_CLICKED -> {
                                //OPPO推送通知栏消息点击
                                onOppoNoticeMessageClicked(context, extras)
                            }
                            // Registration, push id, status and no-disturb results are received
                            // but not forwarded.
                            OppoPushType.OP_REGISTER_STATE -> {/* Don't Do Any*/ }
                            OppoPushType.OP_GET_PUSH_ID -> {/* Don't Do Any*/ }
                            OppoPushType.OP_NO_DISTURB_SETTING_STATE -> {/* Don't Do Any*/ }
                            OppoPushType.OP_GET_PUSH_STATUS -> {/* Don't Do Any*/ }
                            OppoPushType.OP_GET_NO_DISTURB_LIST -> {/* Don't Do Any*/ }
                            OppoPushType.OP_QUIT_CURRENT_ACTIVITY -> {/* Don't Do Any*/ }
                        }

                    }
                    Origin.VIVO -> {//VIVO推送回调执行
                        this as VivoPushEvent
                        // Only VI_PASS_THROUGH and VI_NOTICE_CLICKED reach a callback; every
                        // command and state type listed before them is ignored.
                        when (viPushType) {
                            VivoPushType.VI_COMMAND_BASE_TYPE -> {/* Don't Do Any*/ }
                            VivoPushType.VI_INIT_STATE -> {/* Don't Do Any*/ }
                            VivoPushType.VI_SEND_COMMAND -> {/* Don't Do Any*/ }
                            VivoPushType.VI_BIND_APP -> {/* Don't Do Any*/ }
                            VivoPushType.VI_UNBIND_APP -> {/* Don't Do Any*/ }
                            VivoPushType.VI_TURN_ON_PUSH -> {/* Don't Do Any*/ }
                            VivoPushType.VI_TURN_OFF_PUSH -> {/* Don't Do Any*/ }
                            VivoPushType.VI_UPLOAD_HMS_ACTION -> {/* Don't Do Any*/ }
                            VivoPushType.VI_UPLOAD_DEVICE_STATUS -> {/* Don't Do Any*/ }
                            VivoPushType.VI_SHOW_PUSH -> {/* Don't Do Any*/ }
                            VivoPushType.VI_SHOW_DIALOG -> {/* Don't Do Any*/ }
                            VivoPushType.VI_HIDE_DIALOG -> {/* Don't Do Any*/ }
                            VivoPushType.VI_CHECK_PUSH_SERVICE -> {/* Don't Do Any*/ }
                            VivoPushType.VI_PASS_THROUGH -> {
                                //VIVO推送透传消息
                                onVivoPassThroughMessage(context, this)
                            }
                            VivoPushType.VI_NOTICE_CLICKED -> {
                                //VIVO推送通知栏消息点击
                                onVivoNoticeMessageClicked(context, this)
                            }
                        }
                    }
                    Origin.MEIZU -> {//魅族推送回调执行
                        this as MeiZuPushEvent
                        // Clicks and arrivals are forwarded with the whole event. Push,
                        // registration, alias, deletion and receive-state types are ignored.
                        when (meiZuPushType) {
                            MeiZuPushType.MZ_PUSH_STATE -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_REGISTER_STATE -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_UNREGISTER_STATE -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_SET_ALIAS_STATE -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_SET_ALIAS_STATE_NEW -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_NOTICE_CLICKED -> {
                                //魅族推送通知栏消息点击
                                onMeiZuNoticeMessageClicked(context, this)
                            }
                            MeiZuPushType.MZ_NOTICE_ARRIVED -> {
                                //魅族推送通知栏消息到达
                                onMeiZuNoticeMessageArrived(context, this)
                            }
                            MeiZuPushType.MZ_NOTICE_DELETED -> {/* Don't Do Any*/ }
                            MeiZuPushType.MZ_RECEIVE_PUSH_STATE -> {/* Don't Do Any*/ }
                        }
                    }
                    Origin.HUAWEI -> {//华为推送回调执行
                        this as HuaweiPushEvent
                        when (huaweiPushType) {
                            HuaweiPushType.OP_PASS_THROUGH -> {
                                //华为推送透传消息
                                onHuaweiMessageReceived(context, this)
                            }
                            // As in the OPPO branch, a click passes on only extras. For events
                            // built by PushNoDisplayActivity, that is the map parsed from the
                            // launching intent, including on the honor brand path.
                            HuaweiPushType.OP_NOTICE_CLICKED -> {
                                //华为推送通知栏消息点击
                                onHuaweiNoticeMessageClicked(context, extras)
                            }
                        }
                    }
                    // Events with origin OTHER are read and logged but reach no callback.
                    Origin.OTHER -> {/* Don't Do Any*/ }
                }
            }
        }
    }

    /**
     * The callbacks below do nothing by default. An override receives the same possibly null
     * context that onReceive was given.
     */
    open fun onMiPassThroughMessage(context: Context?, event: MiPushEvent) {

    }

    /**
     * Called for MI_NOTICE_CLICKED, the type PushNoDisplayActivity uses when a XIAOMI notification
     * opens it.
     */
    open fun onMiNoticeMessageClicked(context: Context?, event: MiPushEvent) {

    }

    /**
     * Called for MI_NOTICE_ARRIVED with the full event.
     */
    open fun onMiNoticeMessageArrived(context: Context?, event: MiPushEvent) {

    }

    /**
     * Receives OPPO pass-through events; its name differs from the OP_PASS_THROUGH type it
     * handles.
     */
    open fun onOppoProcessMessage(context: Context?, event: OppoPushEvent) {

    }

    /**
     * Gets the click event's extras rather than the event. The parameter is nullable, so an
     * override must handle a missing map.
     */
    open fun onOppoNoticeMessageClicked(context: Context?, extras: Map<String, String>?) {

    }

    open fun onVivoPassThroughMessage(context: Context?, event: VivoPushEvent) {

    }

    /**
     * Called for VI_NOTICE_CLICKED with the whole event, unlike the OPPO and HUAWEI click
     * callbacks.
     */
    open fun onVivoNoticeMessageClicked(context: Context?, event: VivoPushEvent) {

    }

    open fun onMeiZuNoticeMessageClicked(context: Context?, event: MeiZuPushEvent) {

    }

    open fun onMeiZuNoticeMessageArrived(context: Context?, event: MeiZuPushEvent) {

    }

    /**
     * Called for HuaweiPushType.OP_PASS_THROUGH; the HUAWEI branch reuses OP-prefixed type names.
     */
    open fun onHuaweiMessageReceived(context: Context?, event: HuaweiPushEvent) {

    }

    /**
     * Receives only the extras of a HUAWEI click, the same shape as onOppoNoticeMessageClicked.
     */
    open fun onHuaweiNoticeMessageClicked(context: Context?, extras: Map<String, String>?) {

    }
}
