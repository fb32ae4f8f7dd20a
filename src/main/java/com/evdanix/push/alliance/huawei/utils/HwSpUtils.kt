/*
 * Stores, reads and removes one access token in preferences file sp_hw_push. getToken gives null
 * when none is kept, and HwTokenHelper takes that as the cue to fetch a new one.
 */
package com.evdanix.push.alliance.huawei.utils

import android.content.Context

/**
 * Keeps the access token of Huawei's push server API.
 */
object HwSpUtils {
    private fun sp(context: Context) = context.getSharedPreferences("sp_hw_push", Context.MODE_PRIVATE)

    fun saveToken(context: Context, token: String) = sp(context).edit().putString("access_token", token).apply()

    fun getToken(context: Context): String? = sp(context).getString("access_token", null)

    fun cleanToken(context: Context) = sp(context).edit().remove("access_token").apply()
}
