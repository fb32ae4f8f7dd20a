package com.evdanix.push.alliance.meizu.utils

import android.content.Context

/**
 * Keeps the Meizu push id's expiry time from the last successful register.
 */
object MeZuSpUtils {

    fun savePushIdExpireTime(context: Context, expireTime: Int) {
        context.getSharedPreferences("sp_push_meizu", Context.MODE_PRIVATE).edit()
            .putInt("push_id_expire_time", expireTime).apply()
    }
}
