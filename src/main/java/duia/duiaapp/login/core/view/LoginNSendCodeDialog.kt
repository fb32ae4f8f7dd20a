/*
 * Shows a two-item list. Tapping item 0 calls msgSend and the other item calls voiceSend, on the
 * listener set by loginDialogOnClick, which returns the dialog so calls can chain from
 * getInstance.
 */
package duia.duiaapp.login.core.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Lets the user pick an SMS or a voice code. */
class LoginNSendCodeDialog : DialogFragment() {
    interface loginDialogClick {
        fun msgSend()
        fun voiceSend()
    }

    /**
     * With no listener set, a tap only closes the list.
     */
    private var click: loginDialogClick? = null

    fun loginDialogOnClick(click: loginDialogClick): LoginNSendCodeDialog {
        this.click = click
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("获取验证码")
            .setItems(arrayOf("短信验证码", "语音验证码")) { _, which ->
                if (which == 0) click?.msgSend() else click?.voiceSend()
            }
            .create()

    companion object {
        @JvmStatic
        fun getInstance() = LoginNSendCodeDialog()
    }
}
