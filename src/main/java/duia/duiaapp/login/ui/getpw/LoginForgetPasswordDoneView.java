package duia.duiaapp.login.ui.getpw;

/** The forgot/reset password screens, as LoginForgetPasswordDonePresenter sees them. */
public interface LoginForgetPasswordDoneView {
    String getInputPhone();

    void sendSucce(String phone, int type);

    void forgetSuccess();

    void onError();
}
