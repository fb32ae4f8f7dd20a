/*
 * An account-and-password login screen: it groups the phone number as the user types and enables
 * the login button only for 11 phone digits and a password of at least 6 characters. It also
 * requires the user to accept the agreement, either by ticking the box or through a privacy
 * dialog. login() reads a per-day failure count that loginError increments, and from 5 failures on
 * it runs LoginHelper verification before calling the presenter. On success the user is saved and
 * a LoginSuccessEvent is posted. The @Subscribe handler in this class also closes the screen on
 * that event.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import aa.SpUtils
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.TaskHelper
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import com.evdanix.tool_core.utils.DateUtils
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import com.tencent.mars.xlog.Log
import cd.PresenterParams
import dn.UserManager
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.LoginConfig
import duia.duiaapp.login.core.helper.LoginHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.getpw.LoginForgetPasswordActivity
import duia.duiaapp.login.ui.userlogin.login.presenter.AccountLoginPresenter
import hn.LoginSuccessEvent
import kotlinx.android.synthetic.main.activity_login_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountLoginActivity : MvpActivity<AccountLoginPresenter>(), LoginView, AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * The phone field's previous length lets onTextChanged tell typing, which reformats, from
     * deleting, which trims a trailing space. The clear button resets it to 0 together with the
     * text.
     */
    var lastSLength = 0 //记录上一次输入框的长度

    /**
     * Whether the user accepted the agreement. The tick image and the hint text toggle it, and the
     * dialog's agree button sets it. While it is false, the login button shows the dialog instead
     * of logging in.
     */
    var isAgreement = false

    /**
     * This runs for any LoginSuccessEvent, including the one LoginSucce posts, so another login
     * flow succeeding also closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: LoginSuccessEvent?) {
        Log.e("登录", "登录成功之后关闭账户密码登录页面")
        finish()
    }

    /**
     * Saving, the toast, posting and finish run in order inside one try. If saveUser throws, the
     * rest is skipped and the exception is only printed.
     */
    override fun LoginSucce(entity: UserInfoEntity?) {
        try {
            UserManager.getInstance().saveUser(this, entity)
            ToastHelper.show("密码登录成功")
            EventBus.getDefault().post(LoginSuccessEvent())
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getInputAccount(): String {
        // Removes every whitespace character, so the displayed "138 1234 5678" is returned as 11
        // bare digits.
        return et_accont_phone.text.toString().replace("\\s".toRegex(), "")
    }

    override fun getInputPw(): String {
        return et_account_pwd.text.toString()
    }

    override fun singleSignOn(code: Int, entity: UserInfoEntity?) {
        Log.e("登录", "需要单点登录")
        android.util.Log.e("登录", "需要单点登录")
        // Only code -4 opens device verification. The phone extra has all spaces removed, and it
        // is null when entity or its mobile is null.
        if (code == -4) {
            val intent = Intent(this, DeviceVerifyActivity::class.java)
            intent.putExtra("phone", entity?.mobile?.trim { it <= ' ' }?.replace(" ".toRegex(), ""))
            startActivity(intent)
        }
    }

    /**
     * 输入错误处理
     */
    override fun loginError() {
        // Failures are counted under a key equal to today's date in yyyy.MM.dd form in the
        // "duia_login" store. A new day reads a fresh key and starts again from 0. login() reads
        // the same key to decide on verification.
        try {
            val today = DateUtils.format(com.evdanix.tool_core.helper.TimeUtils.now(), "yyyy.MM.dd")
            val failCount = SpUtils.getInt(this, "duia_login", today, 0)
            SpUtils.putInt(this, "duia_login", today, failCount + 1)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun createPresenter(presenterParams: PresenterParams?): AccountLoginPresenter {
        // The presenter gets this activity as its LoginView.
        return AccountLoginPresenter(this)
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_login_account
    }

    override fun initView(view: View?, bundle: Bundle?) {

    }

    override fun findView(view: View?, bundle: Bundle?) {

    }

    override fun initDataBeforeView() {

    }

    override fun initDataAfterView() {

    }


    override fun initListener() {
        // Tapping the background layout hides the soft keyboard.
        cl_account_login?.setOnClickListener {
            CommonUtils.hideKeyboard(this)
        }
        tv_forget_pw?.setOnClickListener{
            startActivity(Intent(this, LoginForgetPasswordActivity::class.java))
        }
        //返回
        iv_account_login_back?.setOnClickListener {
            finish()
        }
        //切换至其他登录方式
        tv_account_changing_mode?.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        //清除账号
        iv_account_phone_clean?.setOnClickListener {
            lastSLength = 0
            et_accont_phone.setText("")
        }
        //清除密码
        iv_account_pwd_clean?.setOnClickListener {
            et_account_pwd.setText("")
        }
        //显示密码
        iv_account_pwd_show?.setOnClickListener {
            // inputType mixes class and variation bits, so only the variation part is compared.
            // The click toggles between a masked and a visible password and swaps the icon to
            // match.
            if ((et_account_pwd.inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                et_account_pwd.inputType = (InputType.TYPE_CLASS_TEXT
                        or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                iv_account_pwd_show.setImageDrawable(getDrawable(R.drawable.login_not_show_pwd))
            } else {
                et_account_pwd.inputType = (InputType.TYPE_CLASS_TEXT
                        or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                iv_account_pwd_show.setImageDrawable(getDrawable(R.drawable.login_show_pwd))
            }
            // Places the cursor after the trimmed text once the input type has changed.
            et_account_pwd.setSelection(et_account_pwd.text.toString().trim { it <= ' ' }.length)
        }
        //账号密码登录
        btn_login_pwd?.setOnClickListener {
            // Checks run in order: network first, then agreement, then login. Agreeing in the
            // dialog ticks the box and logs in at once, while declining does nothing.
            if (CommonUtils.isNetworkAvailable()) {
                if (!isAgreement){
                    LoginPrivacyDialog.getInstance("同意并登录","不同意")?.setPrivacyCallBack(object :
                        PrivacyCallBack {
                        override fun agreeLogin() {
                            isAgreement = true
                            iv_account_read_state?.setImageDrawable(getDrawable(R.drawable.v3_0_login_icon_checked))
                            login()
                        }

                        override fun unagree() {
                        }

                    })?.show(supportFragmentManager,"loginprivacy")
                }else{
                    login()
                }

            } else {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
            }
        }
        et_account_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                //监控密码输入框，清空图片显示隐藏监控
                s?.let {
                    // 13 is the formatted length of 11 digits plus two spaces. Like the phone
                    // watcher, it requires 6 password characters.
                    btn_login_pwd?.isEnabled = s.length >= 6 && et_accont_phone.text?.length!! >= 13
                    // The clear and show icons appear only while the password is not empty.
                    iv_account_pwd_clean.setVisibility(if (s.isNotEmpty()) View.VISIBLE else View.GONE)
                    iv_account_pwd_show.setVisibility(if (s.isNotEmpty()) View.VISIBLE else View.GONE)
                }
            }
        })
        et_accont_phone.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Formats the number as 3-4-4 groups. For example, typing a fourth digit gives
                // s="1381", start=3 and before=0. The rebuilt text is "138 1", and since
                // editStr[3] is a space the cursor becomes 3+1+1=5.
                if (!s.isNullOrEmpty()) {
                    val editStr = StringBuilder()
                    val isGrowing = lastSLength < s.length
                    lastSLength = s.length
                    if (isGrowing) {//判断start+1位是否是空格，是移动光标
                        s.forEachIndexed { index, c ->
                            if (index != 3 && index != 8 && c == ' ') return@forEachIndexed
                            editStr.append(c)
                            // Once the rebuilt text reaches length 4 or 9 with a digit last, a
                            // space is inserted before that digit.
                            if ((editStr.length == 4 || editStr.length == 9) && editStr[editStr.length - 1] != ' ') editStr.insert(editStr.length - 1, ' ')
                        }
                        // setText below fires this watcher again with already formatted text. On
                        // that pass the rebuilt string matches s, and returning here stops the
                        // recursion.
                        if (editStr.toString() == s.toString()) return
                        // start+1 is the position just after the typed character. It moves forward
                        // one when a space was inserted there during typing, and back one when one
                        // character was replaced.
                        var cursor = start + 1
                        if (editStr[start] == ' ') {
                            if (before == 0) cursor += 1 else cursor -= 1
                        } else if (before == 1) {
                            cursor -= 1
                        }
                        et_accont_phone.setText(editStr.toString())
                        et_accont_phone.setSelection(cursor)
                    } else {
                        // Deleting the digit after a space leaves a trailing space, which is
                        // removed so the next backspace deletes a digit. For example, "138 1"
                        // becomes "138 " and then "138". The nested call sees a shorter,
                        // space-free text and does nothing.
                        if (s[s.length - 1] == ' ') {
                            et_accont_phone.setText(StringBuilder(s.subSequence(
                                0,
                                s.length - 1
                            )).toString())
                            // s.length-1 is the length of the trimmed text, so the cursor goes to
                            // its end.
                            et_accont_phone.setSelection(s.length - 1)
                        }

                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    iv_account_phone_clean.setVisibility(if (s.isNotEmpty()) View.VISIBLE else View.GONE)
                    // The phone is measured without spaces (at least 11) and the password by raw
                    // length (at least 6). This matches the password watcher's 13-character check
                    // once both spaces are in place.
                    btn_login_pwd?.isEnabled = s.replace(Regex("\\s"), "").length >= 11 && et_account_pwd.text?.length!! >= 6
                }
            }

        })
        //切换同意协议状态
        tv_account_read_hint1?.setOnClickListener{
            // The hint text and the tick image toggle the same flag and icon.
            isAgreement = !isAgreement
            iv_account_read_state?.setImageDrawable(getDrawable(if (isAgreement) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked))
        }

        //选中状态
        iv_account_read_state.setOnClickListener{
            isAgreement = !isAgreement
            iv_account_read_state?.setImageDrawable(getDrawable(if (isAgreement) R.drawable.v3_0_login_icon_checked else R.drawable.v3_0_login_icon_nochecked))
        }
        //快速注册协议
        tv_account_read_hint2?.setOnClickListener{
            // The agreement URL is chosen by LoginConfig.environment, compared ignoring case. Any
            // other value yields an empty string, which is passed on to the web view.
            val url = when {
                LoginConfig.environment.equals("rdtest", ignoreCase = true) -> {
                    "https://list.rd.vendor.example/userAgreement"
                }
                LoginConfig.environment.equals("test", ignoreCase = true) -> {
                    "https://list.test.vendor.example/userAgreement"
                }
                LoginConfig.environment.equals("release", ignoreCase = true) -> {
                    "https://list.vendor.example/userAgreement"
                }
                else -> {
                    ""
                }
            }
            val intent = Intent(this@AccountLoginActivity, NormalWebViewActivity::class.java)
            intent.putExtra("title", "《用户注册协议》")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        //隐私条款
        tv_account_read_hint4?.setOnClickListener{
            // Picks the policy URL by the same environment rule as the agreement link.
            val url = when {
                LoginConfig.environment.equals("rdtest", ignoreCase = true) -> {
                    "https://list.rd.vendor.example/policy"
                }
                LoginConfig.environment.equals("test", ignoreCase = true) -> {
                    "https://list.test.vendor.example/policy"
                }
                LoginConfig.environment.equals("release", ignoreCase = true) -> {
                    "https://list.vendor.example/policy"
                }
                else -> {
                    ""
                }
            }
            val intent = Intent(this@AccountLoginActivity, NormalWebViewActivity::class.java)
            intent.putExtra("title", "《隐私条款》")
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    fun login(){
        val today = DateUtils.format(com.evdanix.tool_core.helper.TimeUtils.now(), "yyyy.MM.dd")
        val failCount = SpUtils.getInt(this, "duia_login", today, 0)
        // From 5 failures today, verification has to succeed first. Its callback posts the
        // keyboard hiding and presenter.login() with zero delay, so they run as a later task
        // rather than inside the callback.
        if (failCount >= 5) {
            LoginHelper.getInstance().verify(this) {
                TaskHelper.postDelayed(0) {
                    CommonUtils.hideKeyboard(this)
                    presenter.login()
                }
            }
        } else {
            CommonUtils.hideKeyboard(this)
            // Below the threshold, the keyboard is hidden and the presenter reads the inputs
            // through getInputAccount and getInputPw.
            presenter.login()
        }
    }

    /**
     * Clicks are handled by the listeners set in initListener, so this override stays empty.
     */
    override fun onClick(v: View?) {

    }

}
