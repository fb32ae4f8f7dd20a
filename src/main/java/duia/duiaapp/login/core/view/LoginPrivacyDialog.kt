package duia.duiaapp.login.core.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import duia.duiaapp.login.R
import duia.duiaapp.login.ui.userlogin.login.view.PrivacyCallBack

/** Asks for consent to the agreement and privacy policy; its two buttons carry the given texts. */
class LoginPrivacyDialog : DialogFragment() {
    private var callBack: PrivacyCallBack? = null

    fun setPrivacyCallBack(callBack: PrivacyCallBack): LoginPrivacyDialog {
        this.callBack = callBack
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.login_privacy_message)
            .setPositiveButton(args.getString("agree")) { _, _ -> callBack?.agreeLogin() }
            .setNegativeButton(args.getString("disagree")) { _, _ -> callBack?.unagree() }
            .create()
    }

    companion object {
        @JvmStatic
        fun getInstance(agree: String, disagree: String): LoginPrivacyDialog? {
            val dialog = LoginPrivacyDialog()
            dialog.arguments = Bundle().apply {
                putString("agree", agree)
                putString("disagree", disagree)
            }
            return dialog
        }
    }
}
