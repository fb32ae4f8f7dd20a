/*
 * Stores push extra fields as string pairs in the private SharedPreferences file sp_push_extras.
 * saveExtras replaces the whole set, while getExtras and removeExtras work on a single key, with
 * getExtras returning null for a key that is absent.
 */
package com.evdanix.push.alliance.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.evdanix.push.alliance.PushConstant

/**
 * Description：推送拓展字段工具类
 */
object PushExtrasUtils {

    private fun getSP(context: Context): SharedPreferences =
            context.getSharedPreferences("sp_push_extras", Context.MODE_PRIVATE)

    /**
     * 获取拓展字段
     */
    fun getExtras(context: Context, key: String): String? {
        return getSP(context).getString(key, null)
    }

    /**
     * 移除拓展字段
     */
    fun removeExtras(context: Context, key: String) {
        getSP(context).edit().remove(key).apply()
    }

    /**
     * 保存拓展字段（替换旧的）
     */
    internal fun saveExtras(context: Context, extras: Map<String, String?>) {
        val sp = getSP(context)
        // The clear is applied as its own edit before the new values are written, so keys missing
        // from the new map are gone and an empty map leaves the file empty.
        sp.edit().clear().apply()// 清空先前的拓展字段
        Log.e("PushAlliance", "PushExtrasUtils clear all！")
        if (extras.isEmpty()) {
            return
        }
        val edit = sp.edit()
        extras.keys.forEach {
            edit.putString(it, extras[it])
            if (PushConstant.isDebug) {
                Log.e("PushAlliance", "PushExtrasUtils save $it=${extras[it]}")
            }
        }
        edit.apply()
    }
}
