/*
 * Runs third-party account registration for the auth screen. thirdUserRegister shows loading and
 * records registration tracking parameters. These come from the LoginIntentHelper bundle, the
 * serial number in PerfectWeixinHelper and values read from the view. It then sends the view's
 * phone, password, nickname and code, plus the given third-party id, type and head image, through
 * AuthPlanModel. The callback routes success to thirdUserRegisSuccess and routes failures to a
 * toast, an Umeng error event and a log line; every outcome ends by calling the view's onError.
 */
package duia.duiaapp.login.ui.userlogin.auth.presenter;

import android.os.Bundle;

import com.evdanix.xntongji.XnTongjiUtils;
import com.tencent.mars.xlog.Log;

import duia.duiaapp.login.a_2;
import duia.duiaapp.login.core.base.basemvp.BasePresenter;
import duia.duiaapp.login.core.constant.LoginConstants;
import duia.duiaapp.login.core.helper.ApplicationsHelper;
import duia.duiaapp.login.core.helper.LoginIntentHelper;
import duia.duiaapp.login.core.helper.PerfectWeixinHelper;
import duia.duiaapp.login.core.helper.ToastHelper;
import duia.duiaapp.login.core.helper.UmengTJHelper;
import duia.duiaapp.login.core.model.UserInfoEntity;
import duia.duiaapp.login.core.net.BaseModel;
import duia.duiaapp.login.core.net.MVPModelCallbacks;
import duia.duiaapp.login.core.util.CommonUtils;
import duia.duiaapp.login.ui.userlogin.auth.model.AuthPlanModel;
import duia.duiaapp.login.ui.userlogin.auth.view.AuthView;

import java.io.File;

//认证的presenter
public class AuthPlanPresenter extends BasePresenter<AuthPlanModel, AuthView.IAuthPlan> {
    public AuthPlanPresenter(AuthView.IAuthPlan view) {
        super(view);
    }

    @Override
    protected AuthPlanModel createModel() {
        return new AuthPlanModel();
    }

    //第三方注册请求
    public void thirdUserRegister(String id, int type, File headFile) {
        //这里面有前端给LOading状态
        getView().showLoading();
        //上传注册流程
        if (LoginIntentHelper.getInstance().getBundle()!=null) {
            // The serial number is null unless PerfectWeixinHelper.registerTongji or
            // setSerialNumber ran first, and nothing here checks for that.
            Bundle bundle=LoginIntentHelper.getInstance().getBundle();
            // Here the eighth and ninth arguments come from the view's WeChat and plan values,
            // whereas registerTongji fills them with stored or fixed values.
            XnTongjiUtils.setRegisterParams(ApplicationsHelper.context()
                    ,bundle.getInt("sku")
                    , bundle.getString("scene")
                    , bundle.getString("position")
                    , PerfectWeixinHelper.getSerialNumber()
                    ,"-1"
                    ,getView().getInputPhone()
                    ,getView().getWX()
                    ,getView().getIsPlan());

        }

        // The request is sent even when the bundle is null; only the tracking parameters are
        // skipped. The fixed 2 and the device id from CommonUtils.getUniqueID go along with the
        // user inputs.
        getModel().thirdUserRegister(getView().getInputPhone(), getView().getInputPW(), getView().getInputNick(),
                LoginConstants.getRegisterSource(), CommonUtils.getUniqueID(ApplicationsHelper.context()),
                getView().getInputCode(), 2, id, type, headFile, new MVPModelCallbacks() {
                    @Override
                    public void onSuccess(Object data) {
                        // The result is cast here, so anything other than a UserInfoEntity throws
                        // a ClassCastException.
                        onRegisterSuccess((UserInfoEntity) data);
                    }

                    public void onRegisterSuccess(UserInfoEntity data) {
                        Log.e("login模块", "注册-->三方注册-->RegisterSetNickPresenter-->thirdlogin-->onSuccess:");
                        getView().thirdUserRegisSuccess(data);
                        // onError follows success too, so the view receives this same call on
                        // every outcome.
                        getView().onError();
                    }

                    @Override
                    public void onException(BaseModel baseModel) {
                        getView().onError();
                        // For a failure reported by the server, the toast shows the stateInfo text
                        // the server returned.
                        ToastHelper.showCenterMessage(baseModel.getStateInfo());
                        UmengTJHelper.tjRegisterErrorUmg("第三方注册失败");
                        Log.e("login模块", "注册-->三方注册-->RegisterSetNickPresenter-->thirdlogin-->onException:" + baseModel.getStateInfo());
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError();
                        UmengTJHelper.tjRegisterErrorUmg("第三方注册失败");
                        // For a thrown failure, the toast shows a fixed resource string; the
                        // exception message goes only to the log.
                        ToastHelper.showShortSafe(ApplicationsHelper.context().getResources().getString(a_2.e_2.str_duia_d_erroinfo));
                        Log.e("login模块", "注册-->三方注册-->RegisterSetNickPresenter-->thirdlogin-->onError:" + e.getMessage());
                    }
                });
    }

}
