package com.evdanix.push.alliance.mipush.event

/**
 * Carries the topic of a successful subscribe-topic result.
 */
class SubscribeTopicEvent(val tag: String)
