/*
 * Carries a push token string, which toString shows.
 */
package com.evdanix.push.alliance.huawei.event

class PushTokenEvent(val pushToken:String){
    override fun toString(): String {
        return "PushTokenEvent(pushToken='$pushToken')"
    }
}
