/*
 * Meizu event pairing a MeiZuPushType with an MzPushMessage, which here is non-null, unlike the
 * optional payloads in other vendors' events.
 */
package com.evdanix.push.alliance.event

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.meizu.cloud.pushsdk.handler.MzPushMessage

class MeiZuPushEvent(
        origin: Origin,
        val meiZuPushType: MeiZuPushType,
        val mzPushMessage: MzPushMessage): AbsPushEvent(origin)
