package com.evdanix.push.alliance.oppo.beans

/**
 * tags is one String rather than a list, and all three fields are required.
 */
data class TagGroupBodyBean(val group: String,/**Tag 组名称 */
                    val tags : String,/**标签 ID */
                   val desc: String/**描述 */)
