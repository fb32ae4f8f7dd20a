/*
 * Vivo event with two nullable payloads, a pass-through UnvarnishedMessage and a
 * UPSNotificationMessage; either may be null, so read them only after checking.
 */
package com.evdanix.push.alliance.event

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.model.UnvarnishedMessage

class VivoPushEvent(
        origin: Origin,
        val viPushType: VivoPushType,
        val passThroughMsg: UnvarnishedMessage?,
        val noticeMsg: UPSNotificationMessage?
): AbsPushEvent(origin) {
}
