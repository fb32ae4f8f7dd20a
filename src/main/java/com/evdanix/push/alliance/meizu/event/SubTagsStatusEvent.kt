/*
 * Event object that carries a Meizu push tag subscription status result.
 */
package com.evdanix.push.alliance.meizu.event

import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus

class SubTagsStatusEvent(val subTagsStatus: SubTagsStatus)
