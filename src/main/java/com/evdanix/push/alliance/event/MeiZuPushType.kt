/*
 * Meizu event kinds coded 1 to 9: notification click, arrival and deletion, plus results for push
 * switch, register, unregister, alias (old and new) and receive-push state.
 */
package com.evdanix.push.alliance.event

enum class MeiZuPushType  (val type:Int, val desc:String){
    MZ_NOTICE_CLICKED(1,"服务器发来的通知栏消息（用户点击通知栏时触发）"),
    MZ_NOTICE_ARRIVED(2,"服务器发来的通知栏消息（当推送的通知栏消息展示后且应用进程存在时触发）"),
    MZ_PUSH_STATE(3,"推送开关状态"),
    MZ_REGISTER_STATE(4,"注册状态"),
    MZ_UNREGISTER_STATE(5,"取消注册状态"),
    MZ_SET_ALIAS_STATE(6,"设置别名状态"),
    MZ_SET_ALIAS_STATE_NEW(7,"设置别名状态（新）"),
    MZ_NOTICE_DELETED(8,"通知栏消息被删除"),
    MZ_RECEIVE_PUSH_STATE(9,"接收推送状态");
}
