package duia.duiaapp.login.ui.userlogin.login.presenter

import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.DeviceIdHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.DeviceVerifyView
import qm.RestClassApi

/** Identity check after single sign-on: a code for the phone, then login on this device. */
class DeviceVerifyPresenter(private val view: DeviceVerifyView) {
    private fun api() = ServiceGenerator.getService(RestClassApi::class.java)

    /** 1 = SMS code, 2 = voice code */
    fun sendVerifyCode(type: Int) {
        api().sendCode(view.inputPhone, type, 11).compose(RxSchedulers.compose())
            .subscribe(observer<Any?>({ view.sendCodeSucess(type) }, view::sendCodeError))
    }

    fun login() {
        api().deviceLogin(view.inputPhone, view.inputCode, DeviceIdHelper.getDeviceId()).compose(RxSchedulers.compose())
            .subscribe(observer<UserInfoEntity>(view::changeLoginSucess, view::changeLoginError))
    }

    /** Hands the result on, or reports a failure to the view after the default toast. */
    private fun <T> observer(done: (T) -> Unit, failed: () -> Unit) = object : BaseObserver<T>() {
        override fun onSuccess(t: T) = done(t)

        override fun onException(model: BaseModel<*>) {
            super.onException(model)
            failed()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            failed()
        }
    }
}
