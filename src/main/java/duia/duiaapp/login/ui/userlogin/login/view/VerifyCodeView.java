package duia.duiaapp.login.ui.userlogin.login.view;

import duia.duiaapp.login.core.model.UserInfoEntity;

/** The phone-code screens, as VerifyCodePresenter sees them. */
public interface VerifyCodeView {
    void sendSucess(int sendType, int codeType);

    String getInputPhone();

    String getInputCode();

    void codeLoginSucess(UserInfoEntity userInfo);

    void singleSignOn(int state, UserInfoEntity userInfo);
}
