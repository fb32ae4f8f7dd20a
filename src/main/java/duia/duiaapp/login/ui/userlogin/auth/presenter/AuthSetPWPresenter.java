/*
 * Checks the password typed on the set-password screen and hands it back to the view when it
 * passes; removeView releases the view reference.
 */
package duia.duiaapp.login.ui.userlogin.auth.presenter;

import android.text.TextUtils;

import duia.duiaapp.login.a_2;
import duia.duiaapp.login.core.helper.ApplicationsHelper;
import duia.duiaapp.login.core.helper.ToastHelper;
import duia.duiaapp.login.core.util.CommonUtils;
import duia.duiaapp.login.ui.userlogin.auth.model.AuthPlanModel;
import duia.duiaapp.login.ui.userlogin.auth.view.AuthView;

public class AuthSetPWPresenter {
    /**
     * View的对象
     */
    private AuthView.IAuthSetPw asp;

    /**
     * Model的对象
     */
    private AuthPlanModel authSetPWModel;

    /**
     * 唯一构造方法
     */
    public AuthSetPWPresenter(AuthView.IAuthSetPw asp) {
        this.asp = asp;
    }

    /**
     * 验证密码
     */
    public void verifyPw() {
        // Accepts 6 to 20 characters for which CommonUtils.checkPassWord returns false. For
        // example, "abc12" has 5 characters, so it fails and the length error toast is shown.
        if (!TextUtils.isEmpty(asp.getInputPW()) && asp.getInputPW().length() >= 6 && asp.getInputPW().length() <= 20 && !CommonUtils.checkPassWord(asp.getInputPW())) {
            asp.sucessVerifyPW(asp.getInputPW());
        } else {
            ToastHelper.showCenterMessage(ApplicationsHelper.context().getResources().getString(a_2.e_2.str_duia_d_erronlength));
        }
    }

    public void removeView() {
        if (authSetPWModel != null) {
            authSetPWModel.onDestroy();
        }
        // After this asp is null, so verifyPw must not be called again on this presenter.
        asp = null;
    }
}
