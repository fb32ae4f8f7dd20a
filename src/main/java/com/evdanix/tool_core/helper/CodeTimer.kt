package com.evdanix.tool_core.helper

import android.os.SystemClock

/** The wait before another verification code may be asked for the same phone. */
object CodeTimer {
    private var endAt = 0L

    @JvmStatic
    fun setDuration(seconds: Int) {
        endAt = SystemClock.elapsedRealtime() + seconds * 1000L
    }

    /** Seconds left, 0 when done. */
    @JvmStatic
    fun getDuration(): Int {
        val left = endAt - SystemClock.elapsedRealtime()
        return if (left <= 0) 0 else ((left + 999) / 1000).toInt()
    }
}
