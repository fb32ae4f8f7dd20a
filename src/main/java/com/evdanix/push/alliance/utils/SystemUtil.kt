/*
 * Returns device details straight from android.os.Build and java.util.Locale: model, brand,
 * release string, the default locale's language code (such as "en", not a display name) and the
 * locales the runtime offers.
 */
package com.evdanix.push.alliance.utils

import android.os.Build
import java.util.Locale

/**
 * Description：系统信息获取工具类
 */
object SystemUtil {

    /** 获取设备型号，如 SM-9005 */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /** 获取手机厂商，如 samsung */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /** 获取 Android 系统版本号，如 4.1.2 */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /** 获取系统当前语言 */
    fun getSystemLanguage(): String {
        return Locale.getDefault().language
    }

    /** 获取系统语言列表 */
    fun getSystemLanguageList(): Array<Locale> {
        return Locale.getAvailableLocales()
    }
}
