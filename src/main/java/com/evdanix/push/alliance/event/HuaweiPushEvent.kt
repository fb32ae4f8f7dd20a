/*
 * Huawei event classified by a HuaweiPushType; both message and extras are nullable, so either may
 * be absent.
 */
package com.evdanix.push.alliance.event

import com.evdanix.push.alliance.Origin
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.huawei.hms.push.RemoteMessage

class HuaweiPushEvent(
        origin: Origin,
        val huaweiPushType: HuaweiPushType,
        val message: RemoteMessage?,
        val extras:Map<String,String>?
): AbsPushEvent(origin)
