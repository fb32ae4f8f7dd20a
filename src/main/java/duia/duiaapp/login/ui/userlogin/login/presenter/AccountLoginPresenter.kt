package duia.duiaapp.login.ui.userlogin.login.presenter

import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.DeviceIdHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.LoginView
import qm.RestClassApi

class AccountLoginPresenter(private val view: LoginView) {
    fun login() {
        ServiceGenerator.getService(RestClassApi::class.java).pwdLogin(view.inputAccount, view.inputPw, DeviceIdHelper.getDeviceId())
            .compose(RxSchedulers.compose())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity) {
                    view.LoginSucce(t)
                }

                override fun onException(model: BaseModel<*>) {
                    if (model.state == -4) {
                        view.singleSignOn(-4, model.resInfo as UserInfoEntity?)
                    } else {
                        super.onException(model)
                        view.loginError()
                    }
                }
            })
    }
}
