package com.evdanix.push.alliance.mipush.event

/**
 * Carries the topic of a successful unsubscribe-topic result.
 */
class UnSubscribeTopicEvent(val tag: String)
