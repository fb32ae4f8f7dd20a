package com.evdanix.tool_core.helper

import android.os.Handler
import android.os.Looper

object TaskHelper {
    /** Runs the task on the main thread after the delay in milliseconds. */
    @JvmStatic
    fun postDelayed(delay: Long, task: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(task, delay)
    }
}
