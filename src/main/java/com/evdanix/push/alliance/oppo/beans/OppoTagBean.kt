/*
 * Pairs a registration ID with its tag list; both are nullable.
 */
package com.evdanix.push.alliance.oppo.beans

data class OppoTagBean(val registrationId:String?,
                     val tags: List<TagBean>?/**Tag 列表 */)
