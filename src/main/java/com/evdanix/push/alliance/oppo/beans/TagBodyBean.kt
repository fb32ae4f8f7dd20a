package com.evdanix.push.alliance.oppo.beans

/**
 * Both name and desc must be given, and neither may be null.
 */
data class TagBodyBean(val name: String,/**Tag名称 */
                       val desc: String/**Tag 描述 */)
