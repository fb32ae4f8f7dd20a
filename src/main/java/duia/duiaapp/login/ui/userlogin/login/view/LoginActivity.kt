/*
 * Collects a phone number for verification-code login, formats it as "xxx xxxx xxxx" while the
 * user types, and asks the presenter to send a code once the agreement box is ticked. Before the
 * view is set up, initDataBeforeView saves any "scheme" bundle into LoginIntentHelper and may send
 * the user to one-key login and close this screen. A successful send arrives through sendSucess,
 * which opens the code-entry screen and stores the countdown and phone in SharePreHelper. onResume
 * and the LoginInSuccess event handler can also close this activity.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.CodeTimer
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import com.tencent.mars.xlog.Log

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.LoginConfig
import duia.duiaapp.login.core.helper.LoginHelper
import duia.duiaapp.login.core.helper.LoginIntentHelper
import duia.duiaapp.login.core.helper.SharePreHelper
import duia.duiaapp.login.core.helper.OneKeyLoginHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.userinfo.view.DuiaAuthLoginActivity
import duia.duiaapp.login.ui.userlogin.login.presenter.VerifyCodePresenter

import kotlinx.android.synthetic.main.activity_get_verify_code.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : MvpActivity<VerifyCodePresenter>(), VerifyCodeView {
    /**
     * Whether the user has accepted the agreement and privacy terms; the hint text, the check icon
     * and the privacy dialog's agree button all change it, and the icon is redrawn to match each
     * time.
     */
    var isAgreement = false
    /**
     * Taken from the "scheme" bundle in initDataBeforeView and passed on to the one-key login
     * screen only when it is not empty.
     */
    var sjjFastLogin: String? = null

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_get_verify_code
    }

    override fun createPresenter(param: cd.PresenterParams?): VerifyCodePresenter {
        return VerifyCodePresenter(this)
    }

    override fun findView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        cl_get_verify?.setOnClickListener {
            CommonUtils.hideKeyboard(this@LoginActivity)
        }
        iv_phone_clean?.setOnClickListener { et_phone.setText("") }
        tv_verify_changing_mode?.setOnClickListener {
            startActivity(Intent(this, AccountLoginActivity::class.java))
        }
        iv_get_verify_back?.setOnClickListener { finish() }
        // The hint text and the check icon both flip the same flag, so either can be tapped to
        // toggle the agreement.
        tv_verify_read_hint1?.setOnClickListener {
            isAgreement = !isAgreement
            iv_verify_read_state?.setImageDrawable(getDrawable(if (isAgreement) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked))
        }
        iv_verify_read_state.setOnClickListener {
            isAgreement = !isAgreement
            iv_verify_read_state?.setImageDrawable(getDrawable(if (isAgreement) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked))
        }
        tv_verify_read_hint2?.setOnClickListener { //跳转到 用户注册协议
            var url = ""
            when {
                // The environment name is compared case-insensitively against three known values
                // to pick the agreement page's address.
                LoginConfig.environment.equals("rdtest", true) -> {
                    url = "https://list.rd.app.example/userAgreement"
                }
                LoginConfig.environment.equals("test", true) -> {
                    url = "https://list.test.app.example/userAgreement"
                }
                LoginConfig.environment.equals("release", true) -> {
                    url = "https://list.app.example/userAgreement"
                }
            }
            val intent = Intent(this, NormalWebViewActivity::class.java)
            intent.putExtra("title", "《用户注册协议》")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        tv_verify_read_hint4?.setOnClickListener { //跳转到 隐私条款
            var url = ""
            when {
                LoginConfig.environment.equals("rdtest", true) -> {
                    url = "https://list.rd.app.example/policy"
                }
                LoginConfig.environment.equals("test", true) -> {
                    url = "https://list.test.app.example/policy"
                }
                LoginConfig.environment.equals("release", true) -> {
                    url = "https://list.app.example/policy"
                }
            }
            val intent = Intent(this, NormalWebViewActivity::class.java)
            intent.putExtra("title", "《隐私条款》")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        //手机号码输入
        et_phone.addTextChangedListener(object : TextWatcher {
            // Text length seen on the previous change, used to tell typing from deleting; it is
            // not updated when the text becomes empty.
            var lastSLength = 0
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
            ) {
            }

            override fun onTextChanged(
                    charSequence: CharSequence?,
                    index: Int,
                    before: Int,
                    count: Int
            ) {
                // Formatting rebuilds the text with setText, which fires this listener again; the
                // nested call finds the text already formatted and leaves it alone, so the loop
                // stops.
                if (charSequence == null || charSequence.isEmpty()) return
                val sb = StringBuilder()
                val isGrowing = lastSLength < charSequence.length
                lastSLength = charSequence.length
                if (isGrowing) {
                    // 输入时按 xxx xxxx xxxx 格式插入空格
                    for (i in 0 until charSequence.length) {
                        // Spaces are kept only at positions 3 and 8 of the incoming text; any
                        // other space is dropped and positions are rebuilt from the digits.
                        if (i != 3 && i != 8 && charSequence[i] == ' ') {
                            continue
                        } else {
                            sb.append(charSequence[i])
                            // Example: typing the fourth digit of "1381" gives sb "1381" at length
                            // 4, so a space goes in before the last digit, giving "138 1"; the
                            // same happens at length 9 for the second space.
                            if (sb.length == 4 || sb.length == 9) {
                                if (sb[sb.length - 1] != ' ') {
                                    sb.insert(sb.length - 1, ' ')
                                }
                            }
                        }
                    }
                    // Only rewrite the field when formatting changed something, otherwise the
                    // nested call would loop forever.
                    if (sb.toString() != charSequence.toString()) {
                        // Cursor placement: for "1381" typed at index 3 with before 0, sb[3] is a
                        // space, so the selection is 3 + 1 + 1 = 5, which puts the cursor after
                        // the new digit.
                        var selection = index + 1
                        if (sb[index] == ' ') {
                            if (before == 0) {
                                selection++
                            } else {
                                selection--
                            }
                        } else {
                            if (before == 1) {
                                selection--
                            }
                        }
                        et_phone.setText(sb.toString())
                        et_phone.setSelection(selection)
                    }
                } else {
                    // When deleting leaves a trailing space, that space is removed too, so "138 1"
                    // becomes "138" after one backspace and the cursor moves to the end.
                    if (charSequence[charSequence.length - 1] == ' ') {
                        et_phone.setText(
                                StringBuilder(
                                        charSequence.subSequence(
                                                0,
                                                charSequence.length - 1
                                        )
                                ).toString()
                        )
                        et_phone.setSelection(charSequence.length - 1)
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // Eleven digits plus two formatting spaces make 13 characters, so the button
                    // is enabled only for a full number.
                    btn_get_verify_code?.isEnabled = editable.length >= 13
                    iv_phone_clean.visibility = if (editable.length > 0) View.VISIBLE else View.GONE
                }
            }
        })
        btn_get_verify_code.setOnClickListener {
            // Without a network only a toast is shown; no dialog opens and no request is sent.
            if (!CommonUtils.isNetworkAvailable()) {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
            } else {
                // If the terms are not yet accepted, the privacy dialog asks first; agreeing ticks
                // the box and sends the code, while refusing leaves the state unchanged.
                if (!isAgreement) {
                    val loginPisvacyDialog =
                            LoginPrivacyDialog.getInstance(
                                    "同意并获取验证码",
                                    "不同意"
                            )
                    loginPisvacyDialog?.setPrivacyCallBack(object : PrivacyCallBack {
                        override fun unagree() {}
                        override fun agreeLogin() {
                            isAgreement = true
                            iv_verify_read_state?.setImageDrawable(getDrawable(R.drawable.v3_0_login_icon_checked))
                            presenter.sendVerifyCode(1, 11)
                        }
                    })?.show(supportFragmentManager, "loginprivacy")
                } else {
                    presenter.sendVerifyCode(1, 11)
                }
            }
        }
    }

    override fun initDataBeforeView() {
        // A "scheme" bundle is handed to LoginIntentHelper. Without one, the values already held by
        // LoginIntentHelper.getInstance().bundle are only logged.
        if (intent.getBundleExtra("scheme") != null) {
            // The same "scheme" bundle is read again below for logging and to hand it to
            // LoginIntentHelper.
            sjjFastLogin =
                    intent.getBundleExtra("scheme")?.getString("sjjFastLogin")
        }
        Log.e("一键登录", ">>>>login onCreat:")
        if (intent.getBundleExtra("scheme") != null) {
            LoginIntentHelper.getInstance().setBundle(intent.getBundleExtra("scheme"))
            Log.e(
                    "登录",
                    "登录-开始取进入登录的场景位置"
            )
            if (intent.getBundleExtra("scheme")
                    ?.get("position") != null
            ) Log.e(
                    "登录",
                    "登录-Position：" + intent.getBundleExtra("scheme")
                            ?.get("position")
            )
            if (intent.getBundleExtra("scheme")
                    ?.get("scene") != null
            ) {
                val Scene =
                        intent.getBundleExtra("scheme")?.get("scene")
                        .toString()
                Log.e("登录", "登录-Scene:$Scene")
            }
        } else {
            if (LoginIntentHelper.getInstance().bundle != null
            ) {
                Log.e(
                        "登录",
                        "0登录-开始取进入登录的场景位置"
                )
                if (LoginIntentHelper.getInstance().bundle
                                .get("position") != null
                ) Log.e(
                        "登录",
                        "0登录-Position：" + LoginIntentHelper.getInstance().bundle
                                .get("position")
                )
                if (LoginIntentHelper.getInstance().bundle.get("scene") != null) {
                    val Scene =
                            LoginIntentHelper.getInstance().bundle.get("scene")
                                    .toString()
                    Log.e("登录", "0登录-Scene:$Scene")
                }

            }
        }
        // A caller that puts an "onekey" extra keeps this screen open; otherwise, when the switch
        // is on and the helper reports one-key login available, this screen hands over to one-key
        // login and finishes.
        if (intent.getBundleExtra("onekey") == null && rm.OneKeyLoginSwitch.enabled && OneKeyLoginHelper.getInstance()
                        .isAvailable()
        ) { //1.判断是否可以一键登录
//2.跳转到一键登录页面进行操作
            val intent =
                    Intent(this, OneKeyLoginActivity::class.java)
            intent.putExtra("fromwhere", "Login")
            // The fast-login value is forwarded only when it is not null or empty.
            if (!TextUtils.isEmpty(sjjFastLogin)) {
                intent.putExtra("sjjFastLogin", sjjFastLogin)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun initDataAfterView() {}
    /**
     * Has an empty body, so nothing happens in this activity when this method is called.
     */
    fun sendError(
        type: Int,
            state: Int
    ) {
    }

    override fun sendSucess(
        type: Int,
            state: Int
    ) {
        // Type 1 and type 2 show different success toasts; other types show none but still open
        // the code-entry screen.
        if (type == 1) {
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessToObtainVCode))
        } else if (type == 2) {
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessVoiceCode))
        }
        val intent = Intent(
                this,
                VerifyCodeLoginActivity::class.java
        )
        startActivity(
                intent.putExtra(
                        "phone",
                        inputPhone
                )
        )
        // The 60-second countdown and the phone number are saved so the code-entry screen can show
        // the countdown and the number that received the code.
        SharePreHelper.setDownTime(60)
        CodeTimer.setDuration(60)
        SharePreHelper.SetLoginPhone(getInputPhone())
        SharePreHelper.setTwoSendCode(true)
    }

    override fun getInputPhone(): String {
        // All whitespace is stripped, so the shown "138 1234 5678" is returned as "13812345678".
        return et_phone?.text.toString().replace("\\s".toRegex(), "")
    }

    override fun getInputCode(): String {
        return ""
    }

    /**
     * A failed save is caught and only its stack trace is printed, so this callback never throws.
     */
    override fun codeLoginSucess(userinfo: UserInfoEntity?) {
        try {
            dn.UserManager.getInstance().saveUser(this, userinfo)
            LoginHelper.log("验证码登录成功")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun singleSignOn(
        type: Int,
        userInfoEntity: UserInfoEntity?
    ) {
        //-4单点登录拦截
        if (type == -4) {
            val intent = Intent(
                    this,
                    DeviceVerifyActivity::class.java
            )
            var phoneNo: String? = null
            // With no user info the phone extra is null; otherwise the mobile number is trimmed
            // and stripped of inner spaces before being passed on.
            if (userInfoEntity != null) {
                phoneNo = userInfoEntity.mobile?.trim { it <= ' ' }
                phoneNo = phoneNo?.replace(" ".toRegex(), "")
            }
            intent.putExtra("phone", phoneNo)
            startActivity(intent)
        }
    }

    override fun onResume() {
        // A non-empty "DUIA_AUTH_LOGIN" value plus an already logged-in user sends the flow
        // straight to the auth-login screen and closes this one, checked again on every resume.
        if (!TextUtils.isEmpty(LoginIntentHelper.getInstance().bundle
                        .getString("DUIA_AUTH_LOGIN")) && dn.UserManager.getInstance().isLogin()
        ) {
            val intent =
                    Intent(
                            this,
                            DuiaAuthLoginActivity::class.java
                    )
            startActivity(intent)
            finish()
        }
        super.onResume()
    }

    override fun onClick(v: View?) {
    }

    /**
     * Runs on the main thread when a login-success event is posted, closing this phone-entry page
     * once login has finished elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: hn.LoginSuccessEvent?) {
        Log.e(
                "登录",
                "登录成功之后关闭验证码输入手机号页面页面"
        )
        finish()
    }
}
