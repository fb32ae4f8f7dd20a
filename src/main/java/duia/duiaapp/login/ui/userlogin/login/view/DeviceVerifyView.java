package duia.duiaapp.login.ui.userlogin.login.view;

import duia.duiaapp.login.core.model.UserInfoEntity;

/** The identity check after single sign-on, as DeviceVerifyPresenter sees it. */
public interface DeviceVerifyView {
    String getInputPhone();

    String getInputCode();

    void sendCodeSucess(int type);

    void sendCodeError();

    void changeLoginSucess(UserInfoEntity entity);

    void changeLoginError();
}
