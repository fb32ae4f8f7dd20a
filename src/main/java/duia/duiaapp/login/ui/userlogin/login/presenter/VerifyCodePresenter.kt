package duia.duiaapp.login.ui.userlogin.login.presenter

import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.DeviceIdHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.VerifyCodeView
import qm.RestClassApi

/** Phone-code login: asks for a code and logs in with it. */
class VerifyCodePresenter(private val view: VerifyCodeView) {
    private fun api() = ServiceGenerator.getService(RestClassApi::class.java)

    fun sendVerifyCode(sendType: Int, codeType: Int) {
        api().sendCode(view.inputPhone, sendType, codeType).compose(RxSchedulers.compose())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccess(t: Any?) {
                    view.sendSucess(sendType, codeType)
                }
            })
    }

    fun codeLogin() {
        api().codeLogin(view.inputPhone, view.inputCode, DeviceIdHelper.getDeviceId()).compose(RxSchedulers.compose())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity) {
                    view.codeLoginSucess(t)
                }

                override fun onException(model: BaseModel<*>) {
                    if (model.state == -4) view.singleSignOn(-4, model.resInfo as UserInfoEntity?) else super.onException(model)
                }
            })
    }
}
