/*
 * Stores, reads and removes one auth token in preferences file sp_oppo_push. getToken gives null
 * when none is kept, and OppoTokenHelper then fetches one.
 */
package com.evdanix.push.alliance.oppo.utils

import android.content.Context

/**
 * Keeps the auth token of Oppo's push server API.
 */
object OppoSpUtils {
    private fun sp(context: Context) = context.getSharedPreferences("sp_oppo_push", Context.MODE_PRIVATE)

    fun saveToken(context: Context, token: String) = sp(context).edit().putString("auth_token", token).apply()

    fun getToken(context: Context): String? = sp(context).getString("auth_token", null)

    fun cleanToken(context: Context) = sp(context).edit().remove("auth_token").apply()
}
