/*
 * Pairs a non-null registration_id with tags held as one string.
 */
package com.evdanix.push.alliance.oppo.beans

data class SubTagBodyBean(val registration_id: String,
                          val tags: String)
