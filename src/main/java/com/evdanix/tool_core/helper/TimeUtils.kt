/*
 * Current wall-clock time in milliseconds since the Unix epoch.
 */
package com.evdanix.tool_core.helper

object TimeUtils {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
