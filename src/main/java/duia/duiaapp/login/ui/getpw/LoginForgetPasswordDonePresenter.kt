package duia.duiaapp.login.ui.getpw

import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import qm.RestClassApi

/** Password reset: a code for the phone, then code + new password. */
class LoginForgetPasswordDonePresenter(private val view: LoginForgetPasswordDoneView) {
    private fun api() = ServiceGenerator.getService(RestClassApi::class.java)

    /** 1 = SMS code, 2 = voice code */
    fun sendVerifyCode(type: Int) {
        val phone = view.inputPhone
        api().sendCode(phone, type, 12).compose(RxSchedulers.compose()).subscribe(observer { view.sendSucce(phone, type) })
    }

    fun resetPassword(phone: String?, newPassword: String?, code: String?) {
        api().resetPwd(phone, newPassword, code).compose(RxSchedulers.compose()).subscribe(observer { view.forgetSuccess() })
    }

    private fun observer(done: () -> Unit) = object : BaseObserver<Any?>() {
        override fun onSuccess(t: Any?) = done()

        override fun onException(model: BaseModel<*>) {
            super.onException(model)
            view.onError()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            view.onError()
        }
    }
}
