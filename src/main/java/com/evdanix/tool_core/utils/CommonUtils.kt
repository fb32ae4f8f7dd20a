package com.evdanix.tool_core.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import duia.duiaapp.login.core.helper.ApplicationsHelper

object CommonUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = ApplicationsHelper.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val token = activity?.window?.decorView?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    /** "13812345678" -> "138****5678"; shorter input is returned as it is. */
    @JvmStatic
    fun maskPhone(phone: String?): String {
        if (phone == null || phone.length < 11) return phone ?: ""
        return phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
    }

    /** 8 to 20 printable ASCII characters, no spaces. */
    @JvmStatic
    fun isValidPassword(pw: String?): Boolean = pw != null && pw.matches(Regex("[\\x21-\\x7E]{8,20}"))
}
