package duia.duiaapp.login.ui.getpw

import duia.duiaapp.login.core.view.LoginNSendCodeDialog

/** LoginNSendCodeDialog's choice on the update-password screen: SMS (1) or voice (2) code. */
class UpdatePwdDialogCallback(private val activity: LoginUpdatePwdActivity) : LoginNSendCodeDialog.loginDialogClick {
    override fun msgSend() = activity.presenter.sendVerifyCode(1)

    override fun voiceSend() = activity.presenter.sendVerifyCode(2)
}
