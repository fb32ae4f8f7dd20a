/*
 * Shows a dialog that the user cannot cancel, in which the logged-in user re-enters their password
 * and the code checks it with a server request. onCreate inflates the layout and calls initView,
 * which binds the input, the button and the masked account label. It then calls initListener,
 * which must come after initView or the click listener would be set on a null button. Each click
 * reaches verifyIdentity, which encrypts the stored mobile number and the typed password, sends
 * them through the RestClassApi service and dismisses the dialog on success. Each failure raises
 * mWrongCount, and the click handler reads that count to decide whether LoginHelper.verify must
 * run first.
 */
package duia.duiaapp.login.core.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.utils.CommonUtils
import dn.UserManager
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginHelper
import duia.duiaapp.login.core.helper.DeviceIdHelper
import duia.duiaapp.login.core.model.UserInfoEntity

class VerifyIdentityDialog(context: Activity) : Dialog(context) {

    private var mInput: AppCompatEditText? = null
    private var mButton: AppCompatButton? = null
    /**
     * Both onError and onException add to this count, and only initView resets it. After the fifth
     * failure, every click goes through LoginHelper.verify before the request.
     */
    private var mWrongCount = 0
    /**
     * Holds the constructing Activity so it can be handed to LoginHelper.verify; as a public var,
     * callers can replace or clear it.
     */
    var mActivity: Activity? = context

    fun initListener() {
        mButton?.setOnClickListener {
            // After five failed attempts an extra verification step runs before retrying
            if (mWrongCount >= 5) {
                // The extra step needs the network; when offline, a click only shows a toast,
                // sends no request and leaves the count unchanged.
                if (CommonUtils.isNetworkAvailable()) {
                    // verifyIdentity is passed as the callback, so the password request goes out
                    // only when LoginHelper.verify invokes it.
                    LoginHelper.getInstance().verify(mActivity) { verifyIdentity() }
                } else {
                    ToastHelper.show("请检查网络状态")
                }
            } else {
                verifyIdentity()
            }
        }
    }

    private fun verifyIdentity() {
        // Input longer than 20 characters is refused locally with a toast, so it never reaches the
        // server or the failure count; exactly 20 characters passes.
        if (mInput?.text.toString().length > 20) {
            ToastHelper.show("请输入小于20位的密码")
            return
        }
        val serviceForm = ServiceGenerator.getService(qm.RestClassApi::class.java)
        // The logged-in mobile and the typed password are each passed through CommonUtils.encrypt
        // with the same public key before being sent.
        val account = CommonUtils.encrypt(
            UserManager.getInstance().getUserMobile(),
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMG83UpdJeDHk5P3hlyrdqlKgB+nHlLxFps75oDnHqscqb8Y/ChIGJYH5hzP8mVyyLcMALg175LiGRT0/EAQ318CAwEAAQ=="
        )
        // Arguments go in the order encrypted account, 1, encrypted password, app type, device id,
        // 2; the result is composed with RxSchedulers and subscribed below.
        val observer = serviceForm.verify(account, 1,
            CommonUtils.encrypt(
                mInput?.text.toString(),
                "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMG83UpdJeDHk5P3hlyrdqlKgB+nHlLxFps75oDnHqscqb8Y/ChIGJYH5hzP8mVyyLcMALg175LiGRT0/EAQ318CAwEAAQ=="
            ), rm.AppInfo.getAppType(), DeviceIdHelper.getDeviceId(), 2)
        // Both failure callbacks raise the count, so a network error counts toward the
        // five-failure threshold just as a rejected password does.
        observer.compose(RxSchedulers.compose()).subscribe(object : BaseObserver<UserInfoEntity>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                ToastHelper.show("验证失败")
                mWrongCount ++
            }

            override fun onException(rspBaseModel: BaseModel<*>) {
                super.onException(rspBaseModel)
                ToastHelper.show("密码错误")
                mWrongCount ++
            }

            override fun onSuccess(userInfoEntity: UserInfoEntity) {
                // A success closes the dialog but does not reset mWrongCount.
                dismiss()
            }
        })
    }

    fun initView() {
        mWrongCount = 0
        mInput = findViewById(R.id.login_dialog_verify_identity_input)
        mButton = findViewById(R.id.login_dialog_verify_identity_btn)
        // The label shows the stored mobile number after CommonUtils.maskPhone, not the raw
        // number.
        findViewById<AppCompatTextView>(R.id.login_dialog_verify_identity_account)?.text =
            "验证账号：" + CommonUtils.maskPhone(UserManager.getInstance().getUserMobile())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_verify_identity)
        // With both cancel paths switched off, the dialog closes only through dismiss, which this
        // class calls only on a successful verification.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initListener()
    }
}
