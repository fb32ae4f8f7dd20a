/*
 * Runs the forgot-password screen: the user requests an SMS code for the phone passed in the
 * "phone" intent extra, then sets a new password with it. A tap on the countdown label asks the
 * presenter for a code, and the presenter reports back through sendSucce, which starts a 60-second
 * countdown. The Done button checks the new password locally, then passes phone, password and code
 * to resetPassword. forgetSuccess closes the screen. getcodeTimes and mTimer are state shared
 * across clicks and presenter callbacks.
 */
package duia.duiaapp.login.ui.getpw

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import cd.PresenterParams
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.CodeTimer
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.SharePreHelper
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import kotlinx.android.synthetic.main.activity_update_pwd.*

/**
 * 忘记密码
 *
 */
class LoginUpdatePwdActivity : MvpActivity<LoginForgetPasswordDonePresenter>(), LoginForgetPasswordDoneView {
    //重发的次数
    var getcodeTimes:Int = 1
    // Holds at most one running countdown; countDownStart replaces it and stopTimer cancels it.
    private var mTimer: CountDownTimer? = null

    /**
     * 设置重新获取验证码的时间
     */
    @SuppressLint("SetTextI18n")
    private fun countDownStart(time:Int){
        // Stops any earlier timer first so two timers never write to the same label.
        stopTimer()
        // time is in seconds, converted to milliseconds with one tick per second; 60 becomes 60000
        // ms.
        mTimer = object : CountDownTimer((time * 1000).toLong(), 1000){
            override fun onFinish() {
                // Once the countdown ends the label reads "retry" again in the accent colour and
                // accepts taps.
                tv_update_pwd_count_down.text = "重新获取"
                tv_update_pwd_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_00c693))
                tv_update_pwd_count_down.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_update_pwd_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_888A8B))
                // Integer division drops the fraction, so 59400 ms left shows "重新获取59s"; the label
                // cannot be tapped while counting.
                tv_update_pwd_count_down.text = "重新获取" + millisUntilFinished / 1000 + "s"
                tv_update_pwd_count_down.isClickable = false
            }
        }.apply { start() }
    }

    /**
     * 停止定时器
     */
    private fun stopTimer(){
        if (null != mTimer) {
            mTimer?.cancel()
            // cancel() does not run onFinish, so it is called by hand to put the label back into
            // its tappable state.
            mTimer?.onFinish()
        }
    }

    override fun createPresenter(holder: PresenterParams?): LoginForgetPasswordDonePresenter = LoginForgetPasswordDonePresenter(this)

    override fun findView(view: View?, bundle: Bundle?) { }

    override fun initDataBeforeView() { }

    override fun initDataAfterView() { }

    override fun initListener() {
        // Tapping the root layout hides the soft keyboard.
        cl_update_pwd?.setOnClickListener { CommonUtils.hideKeyboard(this) }
        iv_update_pwd_clean.setOnClickListener {
            et_update_pwd_ver.setText("")
        }
        iv_update_new_pwd_clean.setOnClickListener {
            et_update_new_pwd.setText("")
        }
        iv_update_new_pwd_show.setOnClickListener {
            // Any type other than the visible-password variation counts as hidden and switches to
            // visible.
            if (et_update_new_pwd.inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                // The text class plus the password variation masks the characters.
                et_update_new_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                iv_update_new_pwd_show.setImageDrawable(getDrawable(R.drawable.login_not_show_pwd))
            } else {
                et_update_new_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                iv_update_new_pwd_show.setImageDrawable(getDrawable(R.drawable.login_show_pwd))
            }
            // Changing inputType can move the cursor, so it is placed at the length of the trimmed
            // text, which is the end when there are no leading or trailing spaces.
            et_update_new_pwd.setSelection(et_update_new_pwd.text.toString().trim { it <= ' ' }.length)
        }
        et_update_pwd_ver.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    iv_update_pwd_clean.visibility = if (editable.isNotEmpty()) View.VISIBLE else View.GONE
                    // Done is enabled only when the code has at least 6 characters and the new
                    // password is non-empty. For example, a 5-character code keeps it disabled.
                    // The same rule is checked from both fields, so typing order does not matter.
                    btn_update_pwd_Done.isEnabled = editable.length> 5 && et_update_new_pwd.text?.length!! >= 1
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        et_update_new_pwd.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    iv_update_new_pwd_clean.visibility = if (editable.isNotEmpty()) View.VISIBLE else View.GONE
                    // The clear and show-password icons appear only while the field holds text.
                    iv_update_new_pwd_show.visibility = if (editable.isNotEmpty()) View.VISIBLE else View.GONE
                    btn_update_pwd_Done.isEnabled = editable.isNotEmpty() && et_update_pwd_ver.text?.length!!> 5
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        iv_update_pwd_back?.setOnClickListener { finish() }
        tv_update_pwd_count_down?.setOnClickListener {
            // The network check comes before the counter, so taps made while offline do not count
            // as attempts.
            if (!CommonUtils.isNetworkAvailable()) {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
                return@setOnClickListener
            }
            // getcodeTimes starts at 1, so the taps seen with values 1 and 2 send a code directly.
            // From the value 3 onward each tap opens the dialog instead, and the counter still
            // rises.
            if (getcodeTimes >= 3) {
                getcodeTimes++
                val dialogCallback = UpdatePwdDialogCallback(this)
                LoginNSendCodeDialog.getInstance().loginDialogOnClick(dialogCallback).show(supportFragmentManager, "updatepwd")
                return@setOnClickListener
            }
            getcodeTimes++
            getPresenter().sendVerifyCode(1)
        }
        btn_update_pwd_Done?.setOnClickListener {
            if (!CommonUtils.isNetworkAvailable()) {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
                return@setOnClickListener
            }
            //隐藏输入框
            CommonUtils.hideKeyboard(this)
            //验证密码合法性
            if (TextUtils.isEmpty(et_update_new_pwd.text.toString().trim()) || et_update_new_pwd.text.toString().trim().length< 8  || et_update_new_pwd.text.toString().trim().length> 20|| !CommonUtils.isValidPassword(et_update_new_pwd.text.toString().trim())) {
                ToastHelper.show(ApplicationsHelper.context().resources.getString(R.string.str_duia_d_erronlength))
                return@setOnClickListener
            }
            // Arguments go in the order phone, new password, verification code, all trimmed.
            getPresenter().resetPassword(inputPhone,et_update_new_pwd.text.toString().trim(),et_update_pwd_ver.text.toString().trim())
        }
    }

    override fun getCreateViewLayoutId() = R.layout.activity_update_pwd

    override fun initView(view: View?, bundle: Bundle?) {
        tv_update_pwd_count_down.text = "获取验证码"
        // Shows the bound phone from the intent extra in masked form.
        tv_verify_hint.text = "已绑定手机号"+CommonUtils.maskPhone(intent.getStringExtra("phone"))
        et_update_new_pwd.hint = "请输入新密码"
    }

    override fun onClick(view: View?) { }

    //调转到设置密码界面传来的手机号
    override fun getInputPhone(): String = intent?.getStringExtra("phone")?:""

    override fun onError() {
    }

    // Type 1 toasts a text code and type 2 a voice code. Any other type shows no toast, but the
    // countdown and saved values still apply.
    override fun sendSucce(string: String?, type: Int) {
        if (type == 1) {
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessToObtainVCode))
        } else if (type == 2) {
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessVoiceCode))
        }
        // The same 60 seconds is written to CodeTimer and SharePreHelper and used for the
        // on-screen countdown, and the phone string from the presenter is saved.
        CodeTimer.setDuration(60)
        SharePreHelper.SetLoginPhone(string)
        SharePreHelper.setDownTime(60)
        countDownStart(60)
    }

    override fun forgetSuccess() {
        ToastHelper.show("修改密码成功")
        // After a successful reset the screen closes and returns to the previous one.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so it stops ticking once the activity is gone.
        stopTimer()
    }
}
