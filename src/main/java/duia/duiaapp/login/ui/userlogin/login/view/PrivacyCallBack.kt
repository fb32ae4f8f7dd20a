package duia.duiaapp.login.ui.userlogin.login.view

/** LoginPrivacyDialog's two buttons. */
interface PrivacyCallBack {
    fun agreeLogin()
    fun unagree()
}
