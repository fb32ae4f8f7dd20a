package com.evdanix.push.alliance.oppo.beans

/**
 * Holds one tag name; OppoTagBean keeps a list of these.
 */
data class TagBean(val tag: String/* Tag 名称*/)
