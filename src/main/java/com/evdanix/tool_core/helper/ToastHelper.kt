/*
 * Shows a short toast with the application context; a null message shows an empty toast.
 */
package com.evdanix.tool_core.helper

import android.widget.Toast
import duia.duiaapp.login.core.helper.ApplicationsHelper

object ToastHelper {
    @JvmStatic
    fun show(msg: CharSequence?) {
        Toast.makeText(ApplicationsHelper.context(), msg ?: "", Toast.LENGTH_SHORT).show()
    }
}
