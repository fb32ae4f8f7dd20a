/*
 * Xiaomi event kinds coded 1 to 12: messages, notification events, and responses to register,
 * topic, alias and account operations. Codes start at 1, so each type is its ordinal plus one.
 */
package com.evdanix.push.alliance.event

enum class MiPushType(val type:Int, val desc:String) {
    MI_PASS_THROUGH(1,"服务器发送的透传消息"),
    MI_NOTICE_CLICKED(2,"服务器发来的通知栏消息（用户点击通知栏时触发）"),
    /**
     * Fires on arrival rather than on click, and also covers notices that are not shown while the
     * app is in the foreground.
     */
    MI_NOTICE_ARRIVED(3,"服务器发来的通知栏消息（消息到达客户端时触发，并且可以接收应用在前台时不弹出通知的通知消息）"),
    MI_REGISTER_RESUME(4,"拉取客户端注册结果"),
    MI_REGISTER_RESPONSE(5,"注册设备响应"),
    MI_SUBSCRIBE_TOPIC_RESPONSE(6,"订阅topic响应"),
    MI_SET_ALIAS_RESPONSE(7,"设置别名响应"),
    MI_SET_ACCOUNT_RESPONSE(8,"设置用户account响应"),
    MI_UNSET_ALIAS_RESPONSE(9,"删除别名响应"),
    MI_UNSET_ACCOUNT_RESPONSE(10,"删除用户account响应"),
    MI_UNSUBSCRIBE_TOPIC_RESPOND(11,"删除topic响应"),
    MI_UNREGISTER_RESPONSE(12,"注销设备响应");
}
