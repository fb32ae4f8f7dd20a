package duia.duiaapp.login.core.helper;

import com.evdanix.c.a.f_2;

/**
 * Every key goes into the shared "duia_share_common" file under the "login_" prefix, e.g.
 * "login_downTime".
 */
public class SharePreHelper {
    private static final String DUIA_SHARE_COMMON="duia_share_common";
    private static final String LOGIN_SP_KEY_BASE = "login_";

    /**
     * 获取获取验证码按钮状态
     */
    public static int getDownTime() {
        // -1 is passed as the default for the downTime key.
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "downTime", -1);
    }

    /**
     * 设置获取验证码按钮状态
     */
    public static void setDownTime(int downTime) {
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "downTime", downTime);
    }
    /**
     * 获取账号密码登录的账号
     */
    public static String getPWAccount() {
        // null is passed as the default, so callers must handle a missing account.
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PWAccount", null);
    }

    /**
     * 设置账号密码登录的账号
     */
    public static void SetPWAccount(String account) {
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PWAccount", account);
    }

    /**
     * 获取手机号登陆的手机号码
     */
    public static String getPhoneAccount() {
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PhoneAccount", null);
    }

    /**
     * 设置手机号登陆的手机号码
     */
    public static void SetPhoneAccount(String account) {
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PhoneAccount", account);
    }
    /**
     * 获取填写过的手机号码
     */
    public static String getLoginPhone() {
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "LoginPhone", null);
    }

    /**
     * 设置填写过的手机号码
     */
    public static void SetLoginPhone(String phone) {
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "LoginPhone", phone);
    }
    /**
     * 注册页面和手机登录界面是否显示过弹框
     */
    public static void setTwoSendCode(boolean firstSendCode) {
        // This setter and getTwotSendCode use the same "firstSendCode" key, so renaming one means
        // renaming both.
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "firstSendCode", firstSendCode);
    }

    public static boolean getTwotSendCode() {
        // false is passed as the default for the firstSendCode key.
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE + "firstSendCode", false);
    }
    /**
     * 设置微信号
     */
    public static void setWeiXin(String weixin){
        f_2.a(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "weixin", weixin);
    }
    /**
     * 获得微信号
     */
    public static String getWeiXin(){
        // The default here is "", but PerfectWeixinHelper.reset() writes "-1". A reader can
        // therefore see either value for "no WeChat id".
        return f_2.c(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE + "weixin", "");
    }
}
