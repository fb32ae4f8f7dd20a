/*
 * Xiaomi event pairing a MiPushType with a non-null MiPushMessage, passed as one serializable
 * object.
 */
package com.evdanix.push.alliance.event

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.xiaomi.mipush.sdk.MiPushMessage

class MiPushEvent(
        origin: Origin,
        val miPushType: MiPushType,
        val miPushMessage: MiPushMessage): AbsPushEvent(origin)
