package com.evdanix.tool_core.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import android.view.inputmethod.InputMethodManager
import duia.duiaapp.login.core.helper.ApplicationsHelper
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Static helpers for the login screens: a network check, hiding the soft keyboard, phone masking,
 * a password format check and RSA encryption with a Base64 public key.
 */
object CommonUtils {
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val cm = ApplicationsHelper.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null and the result is false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        // A null activity, or one whose window has no token, returns without doing anything.
        val token = activity?.window?.decorView?.windowToken ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }

    /** "13812345678" -> "138****5678"; shorter input is returned as it is. */
    @JvmStatic
    fun maskPhone(phone: String?): String {
        // Null gives "", and a 10-character number is returned unchanged.
        if (phone == null || phone.length < 11) return phone ?: ""
        // Keeps the first 3 and last 4 characters; a 12-character input such as "861381234567"
        // gives "861****4567".
        return phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
    }

    /** 8 to 20 printable ASCII characters, no spaces. */
    @JvmStatic
    fun isValidPassword(pw: String?): Boolean = pw != null && pw.matches(Regex("[\\x21-\\x7E]{8,20}"))

    /** RSA with the given X.509 public key (Base64), without padding, so the same text always gives the same Base64 out. */
    @JvmStatic
    fun encrypt(text: String?, publicKey: String): String {
        // The key text is Base64 of an X.509 SubjectPublicKeyInfo.
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)))
        val cipher = Cipher.getInstance("RSA/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // Null text is encrypted as empty bytes. The output is as long as the key modulus, for
        // example 128 bytes for a 1024-bit key, which is 172 Base64 characters. Text longer than
        // that makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal((text ?: "").toByteArray()), Base64.NO_WRAP)
    }
}
