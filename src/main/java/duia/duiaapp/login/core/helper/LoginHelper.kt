/*
 * Offers a shared instance with a typed-number check dialog, and a log helper that writes through
 * xlog at error level under tag login.
 */
package duia.duiaapp.login.core.helper

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.evdanix.tool_core.helper.ToastHelper
import com.tencent.mars.xlog.Log
import java.util.Random

class LoginHelper {
    /** Shows a random 4-digit number that the user types back; onPassed runs only on a match. */
    fun verify(activity: Activity?, onPassed: () -> Unit) {
        // With no activity, no dialog is shown and onPassed never runs.
        activity ?: return
        // nextInt(10000) gives 0 to 9999, padded to four digits; for example 42 becomes "0042", so
        // the leading zeros must be typed too.
        val number = String.format("%04d", Random().nextInt(10000))
        val input = EditText(activity)
        input.id = android.R.id.edit
        AlertDialog.Builder(activity)
            .setTitle("安全验证")
            .setMessage("请输入 $number")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                if (input.text.toString() == number) onPassed() else ToastHelper.show("验证失败")
            }
            .setNegativeButton("取消", null)
            .show()
    }

    companion object {
        private val instance = LoginHelper()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun log(msg: String) {
            Log.e("login", msg)
        }
    }
}
