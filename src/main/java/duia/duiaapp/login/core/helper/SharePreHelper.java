/*
 * Reads and writes login settings in one SpUtils store named "duia_share_common", with every key
 * prefixed "login_", so "downTime" is stored as "login_downTime". Each getter supplies its own
 * default when the key is absent: -1 for the countdown, null for the account and phone strings,
 * false for the dialog flag and "" for the WeChat id. Every call fetches its context from
 * ApplicationsHelper, so that context must be available before any method here runs.
 */
package duia.duiaapp.login.core.helper;

import aa.SpUtils;

public class SharePreHelper {
    /**
     * Store name shared by every entry in this class.
     */
    private static final String DUIA_SHARE_COMMON="duia_share_common";
    /**
     * Prefix that keeps these keys apart from other keys in the same store.
     */
    private static final String LOGIN_SP_KEY_BASE = "login_";

    /**
     * 获取获取验证码按钮状态
     */
    public static int getDownTime() {
        // -1 means no countdown value has been saved yet.
        return SpUtils.getInt(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "downTime", -1);
    }

    /**
     * 设置获取验证码按钮状态
     */
    public static void setDownTime(int downTime) {
        SpUtils.putInt(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "downTime", downTime);
    }
    /**
     * 获取账号密码登录的账号
     */
    public static String getPWAccount() {
        // Returns null, not "", when no account was saved, so callers must check for null.
        return SpUtils.getString(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PWAccount", null);
    }

    /**
     * 设置账号密码登录的账号
     */
    public static void SetPWAccount(String account) {
        SpUtils.putString(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PWAccount", account);
    }

    /**
     * 获取手机号登陆的手机号码
     */
    public static String getPhoneAccount() {
        return SpUtils.getString(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PhoneAccount", null);
    }

    /**
     * 设置手机号登陆的手机号码
     */
    public static void SetPhoneAccount(String account) {
        SpUtils.putString(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "PhoneAccount", account);
    }
    /**
     * 获取填写过的手机号码
     */
    public static String getLoginPhone() {
        return SpUtils.getString(ApplicationsHelper.context(), DUIA_SHARE_COMMON,
                LOGIN_SP_KEY_BASE + "LoginPhone", null);
    }

    /**
     * 设置填写过的手机号码
     */
    public static void SetLoginPhone(String phone) {
        SpUtils.putString(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "LoginPhone", phone);
    }
    /**
     * 注册页面和手机登录界面是否显示过弹框
     */
    public static void setTwoSendCode(boolean firstSendCode) {
        // Shares the "login_firstSendCode" key with getTwotSendCode, despite the differing method
        // names.
        SpUtils.putBoolean(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "firstSendCode", firstSendCode);
    }

    public static boolean getTwotSendCode() {
        // False until setTwoSendCode(true) has been called.
        return SpUtils.getBoolean(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE + "firstSendCode", false);
    }
    /**
     * 设置微信号
     */
    public static void setWeiXin(String weixin){
        SpUtils.putString(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE
                + "weixin", weixin);
    }
    /**
     * 获得微信号
     */
    public static String getWeiXin(){
        // Returns "" only if the key was never written; after PerfectWeixinHelper.reset it returns
        // "-1".
        return SpUtils.getString(ApplicationsHelper.context(), DUIA_SHARE_COMMON, LOGIN_SP_KEY_BASE + "weixin", "");
    }
}
