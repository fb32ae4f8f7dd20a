/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the device's locale.
 */
package com.evdanix.tool_core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun format(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
