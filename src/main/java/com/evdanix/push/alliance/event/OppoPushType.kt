/*
 * Oppo event kinds coded 1 to 8: pass-through message, notification click, registration and
 * push-id results, do-not-disturb settings, push status, and leaving the current screen.
 */
package com.evdanix.push.alliance.event

enum class OppoPushType (val type:Int, val desc:String){
    OP_PASS_THROUGH(1,"服务器发送的透传消息"),
    OP_NOTICE_CLICKED(2,"服务器发来的通知栏消息（用户点击通知栏时触发）"),
    OP_REGISTER_STATE(3,"注册结果"),
    OP_GET_PUSH_ID(4,"获取注册id"),
    OP_NO_DISTURB_SETTING_STATE(5,"免打扰时段设置结果"),
    OP_GET_PUSH_STATUS(6,"获取推送状态"),
    OP_GET_NO_DISTURB_LIST(7,"获取免打扰时段"),
    OP_QUIT_CURRENT_ACTIVITY(8,"退出当前界面");
}
