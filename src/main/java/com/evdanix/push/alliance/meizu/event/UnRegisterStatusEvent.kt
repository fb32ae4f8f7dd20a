/*
 * Event object that carries a Meizu push unregistration status result.
 */
package com.evdanix.push.alliance.meizu.event

import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

class UnRegisterStatusEvent(val unRegisterStatus: UnRegisterStatus)
