/*
 * Result of a topic request. successCount and failureCount default to 0, and msg, requestId,
 * topics and errors may be null.
 */
package com.evdanix.push.alliance.huawei.beans

data class TopicResultBean(val code: Int
                           , val msg: String?
                           , val requestId: String?
                           , val topics: List<TopicBean>?
                           , val successCount : Int = 0
                           , val failureCount: Int = 0
                           , val errors:String?
                           )
