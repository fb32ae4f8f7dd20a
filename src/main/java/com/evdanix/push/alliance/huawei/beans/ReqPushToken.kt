package com.evdanix.push.alliance.huawei.beans

/**
 * Body of the topic list request: the push token whose topics are asked for.
 */
class ReqPushToken(val token: String)
