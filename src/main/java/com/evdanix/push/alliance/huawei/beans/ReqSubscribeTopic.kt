/*
 * Request body pairing one topic with the tokens to subscribe.
 */
package com.evdanix.push.alliance.huawei.beans

class ReqSubscribeTopic(
   val topic:String,
   val tokenArray:List<String>
)
