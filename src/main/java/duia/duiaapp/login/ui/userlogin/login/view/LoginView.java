package duia.duiaapp.login.ui.userlogin.login.view;

import duia.duiaapp.login.core.model.UserInfoEntity;

/** The account/password screen, as AccountLoginPresenter sees it. */
public interface LoginView {
    String getInputAccount();

    String getInputPw();

    void LoginSucce(UserInfoEntity entity);

    void loginError();

    void singleSignOn(int code, UserInfoEntity entity);
}
