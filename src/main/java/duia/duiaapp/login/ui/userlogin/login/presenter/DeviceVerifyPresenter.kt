package duia.duiaapp.login.ui.userlogin.login.presenter

import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.d_2
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.DeviceVerifyView
import qm.RestClassApi

/** Identity check after single sign-on: a code for the phone, then login on this device. */
class DeviceVerifyPresenter(private val view: DeviceVerifyView) {
    private fun api() = ServiceGenerator.getService(RestClassApi::class.java)

    /** 1 = SMS code, 2 = voice code */
    fun sendVerifyCode(type: Int) {
        api().sendCode(view.inputPhone, type, 11).compose(RxSchedulers.compose())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccess(t: Any?) {
                    view.sendCodeSucess(type)
                }

                override fun onException(model: BaseModel<*>) {
                    super.onException(model)
                    view.sendCodeError()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.sendCodeError()
                }
            })
    }

    fun login() {
        api().deviceLogin(view.inputPhone, view.inputCode, d_2.b()).compose(RxSchedulers.compose())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity) {
                    view.changeLoginSucess(t)
                }

                override fun onException(model: BaseModel<*>) {
                    super.onException(model)
                    view.changeLoginError()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.changeLoginError()
                }
            })
    }
}
