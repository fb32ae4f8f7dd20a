/*
 * Vivo event kinds coded 1 to 15: messages and clicks, init and command results, app bind and
 * unbind, push on and off, status uploads, and dialog and service actions. Codes are ordinal plus
 * one, for example VI_CHECK_PUSH_SERVICE is ordinal 14, code 15.
 */
package com.evdanix.push.alliance.event

enum class VivoPushType (val type:Int, val desc:String) {
    VI_PASS_THROUGH(1,"服务器发送的透传消息"),
    VI_NOTICE_CLICKED(2,"服务器发来的通知栏消息（用户点击通知栏时触发）"),
    VI_COMMAND_BASE_TYPE(3,"命令基础类型"),
    VI_INIT_STATE(4,"初始化结果"),
    VI_SEND_COMMAND(5,"发送命令"),
    VI_BIND_APP(6,"绑定应用"),
    VI_UNBIND_APP(7,"解绑应用"),
    VI_TURN_ON_PUSH(8,"打开推送"),
    VI_TURN_OFF_PUSH(9,"关闭推送"),
    VI_UPLOAD_HMS_ACTION(10,"上报HMS动作"),
    VI_UPLOAD_DEVICE_STATUS(11,"上报设备状态"),
    VI_SHOW_PUSH(12,"展示推送"),
    VI_SHOW_DIALOG(13,"展示对话框"),
    VI_HIDE_DIALOG(14,"隐藏对话框"),
    VI_CHECK_PUSH_SERVICE(15,"检查推送服务");
}
