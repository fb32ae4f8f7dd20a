/*
 * Holds registration-tracking state for the login flow in static fields and reports a registration
 * event to the XnTongji statistics library. Callers set the phone, the WeChat flag and the WeChat
 * id through the setters, then call registerTongji. It stamps a serial number, picks one of three
 * argument sets from that state and from the bundle held by LoginIntentHelper, and fires
 * XnTongjiCall.register. All of the state is static, so every screen in the process shares it, and
 * reset must run to clear values left by an earlier attempt.
 */
package duia.duiaapp.login.core.helper;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdanix.xntongji.XnTongjiCall;
import com.evdanix.xntongji.XnTongjiUtils;

/**
 * 功能描述：
 * 注册流水号
 * 是绑定微信还是手机号登录
 * 微信号
 * 手机号
 */

public class PerfectWeixinHelper {
    /**
     * True means the phone number entered also serves as the WeChat id; it decides which arguments
     * registerTongji passes.
     */
    public static boolean phoneIsWeixin=false;
    /**
     * "-1" is the unset marker for these strings, and reset puts it back.
     */
    public static String weixin="-1";
    public static String phone="-1";
    /**
     * Null until registerTongji or setSerialNumber runs; AuthPlanPresenter reads it for its own
     * register parameters.
     */
    public static String serialNumber;
    public static boolean getPhoneIsWeixin() {
        return phoneIsWeixin;
    }

    public static void setPhoneIsWeixin(boolean phoneIsWeixin) {
        PerfectWeixinHelper.phoneIsWeixin = phoneIsWeixin;
    }

    public static String getWeixin() {
        return weixin;
    }

    public static void setWeixin(String weixin) {
        PerfectWeixinHelper.weixin = weixin;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        PerfectWeixinHelper.phone = phone;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static void setSerialNumber(String serialNumber) {
        PerfectWeixinHelper.serialNumber = serialNumber;
    }

    public static void registerTongji(){
        //注册流水号
        setSerialNumber(String.valueOf(System.currentTimeMillis()));
        // With no bundle nothing is reported, though the serial number has already been set.
        if (LoginIntentHelper.getInstance().getBundle()!=null){
            //判断填写的是手机号还是微信号
            if (TextUtils.isEmpty(getPhone())){
                Bundle bundle=LoginIntentHelper.getInstance().getBundle();
                XnTongjiUtils.setRegisterParams(ApplicationsHelper.context()
                        ,bundle.getInt("sku")
                        , bundle.getString("scene")
                        , bundle.getString("position")
                        , String.valueOf(System.currentTimeMillis())
                        ,"-1"
                        ,"-1"
                        ,"-1"
                        ,-1);
                XnTongjiCall.register(ApplicationsHelper.context());
            }else {
                // Here the phone value fills both slots after the "-1" argument, while the else
                // branch leaves the second of them as "-1".
                if (phoneIsWeixin){
                    Bundle bundle=LoginIntentHelper.getInstance().getBundle();
                    XnTongjiUtils.setRegisterParams(ApplicationsHelper.context()
                            ,bundle.getInt("sku")
                            , bundle.getString("scene")
                            , bundle.getString("position")
                            , String.valueOf(System.currentTimeMillis())
                            ,"-1"
                            ,getPhone()
                            ,getPhone()
                            ,-1);
                    XnTongjiCall.register(ApplicationsHelper.context());
                }else {
                    Bundle bundle=LoginIntentHelper.getInstance().getBundle();
                    XnTongjiUtils.setRegisterParams(ApplicationsHelper.context()
                            ,bundle.getInt("sku")
                            , bundle.getString("scene")
                            , bundle.getString("position")
                            , String.valueOf(System.currentTimeMillis())
                            ,"-1"
                            ,getPhone()
                            ,"-1"
                            ,-1);
                    XnTongjiCall.register(ApplicationsHelper.context());
                }
            }
        }
    }

    /**
     * The serial number is left unchanged. This also writes "-1" over the persisted WeChat id, so
     * SharePreHelper.getWeiXin then returns "-1" rather than its "" default.
     */
    public static void reset(){
        phoneIsWeixin=false;
        phone="-1";
        weixin="-1";
        SharePreHelper.setWeiXin("-1");
    }
}
