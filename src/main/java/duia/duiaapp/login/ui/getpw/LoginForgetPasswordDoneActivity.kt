/*
 * Runs the last step of a password reset for the phone number in the launching intent's "phone"
 * extra. The user enters an SMS code and a new password here, and LoginForgetPasswordDonePresenter
 * receives them. Text watchers on both fields show or hide the clear and reveal icons. They enable
 * the submit button only once the code has at least six characters and the password is non-empty.
 * A 60-second CountDownTimer keeps the resend label unclickable; it starts when the views are
 * ready and restarts after every successful send. A successful reset posts PasswordChangedEvent on
 * EventBus and closes the screen.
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
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.CodeTimer
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import cd.PresenterParams

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.SharePreHelper
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import kotlinx.android.synthetic.main.activity_forget_password_done.*
import org.greenrobot.eventbus.EventBus

class LoginForgetPasswordDoneActivity : MvpActivity<LoginForgetPasswordDonePresenter>(),
    LoginForgetPasswordDoneView {

    /**
     * Counts resend taps, starting at 1; every tap that passes the network check adds one.
     */
    var getcodeTimes: Int = 1
    /**
     * Holds the single live timer; countDownStart always stops the old one before creating a new
     * one.
     */
    private var mTimer: CountDownTimer? = null

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_forget_password_done
    }

    override fun initDataBeforeView() {

    }

    override fun createPresenter(view: PresenterParams?): LoginForgetPasswordDonePresenter {
        return LoginForgetPasswordDonePresenter(this)
    }
    override fun findView(view: View?, bundle: Bundle?) {
        // Masks the phone from the intent extra before showing it in the hint.
        tv_forget_pwd_hint?.text = "短信验证码已发送" + CommonUtils.maskPhone(intent.getStringExtra("phone"))
    }
    override fun initView(view: View?, bundle: Bundle?) {
    }

    override fun initListener() {
        cl_forget_pwd_done?.setOnClickListener {
            CommonUtils.hideKeyboard(this)
        }
        //【忘记密码页面返回事件】
        iv_forget_pwd_done_back?.setOnClickListener {
            finish()
        }
        btn_update_pwd_Done?.setOnClickListener {
            // When offline, the tap ends here with a toast, before the keyboard is hidden or any
            // input is checked.
            if (!CommonUtils.isNetworkAvailable()) {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork));
                return@setOnClickListener
            }
            CommonUtils.hideKeyboard(this)
            // The trimmed password must be 8 to 20 characters; for example, a 7-character
            // "abc1234" gets the length toast. isValidPassword then applies its own rule and shows
            // the same message.
            if (TextUtils.isEmpty(et_update_new_pwd.text.toString().trim()) || et_update_new_pwd.text.toString().trim().length < 8 || et_update_new_pwd.text.toString().trim().length > 20) {
                ToastHelper.show(ApplicationsHelper.context().getResources().getString(R.string.str_duia_d_erronlength))
                return@setOnClickListener
            }
            if (!CommonUtils.isValidPassword(et_update_new_pwd.text.toString().trim())) {
                ToastHelper.show(ApplicationsHelper.context().getResources().getString(R.string.str_duia_d_erronlength))
                return@setOnClickListener
            }
            // inputPhone comes from getInputPhone. The password is trimmed, but the verification
            // code is sent exactly as typed.
            presenter.resetPassword(inputPhone, et_update_new_pwd.text.toString().trim(), et_update_pwd_ver.text.toString())
        }
        iv_update_pwd_clean.setOnClickListener { et_update_pwd_ver.setText("") }
        iv_update_new_pwd_clean.setOnClickListener {
            et_update_new_pwd.setText("")
        }
        iv_update_new_pwd_show.setOnClickListener {
            // Toggles between revealed and masked text; the masked state needs TYPE_CLASS_TEXT
            // combined with the password variation.
            if (et_update_new_pwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                et_update_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                iv_update_new_pwd_show.setImageDrawable(getDrawable(R.drawable.login_not_show_pwd))
            } else {
                et_update_new_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                iv_update_new_pwd_show.setImageDrawable(getDrawable(R.drawable.login_show_pwd))
            }
            // Changing the input type moves the cursor, so it is placed back at the trimmed text
            // length.
            et_update_new_pwd.setSelection(et_update_new_pwd.getText().toString().trim().length)
        }
        et_update_pwd_ver.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    iv_update_pwd_clean.setVisibility(if (s.length > 0) View.VISIBLE else View.GONE)
                    // For example, a five-character code keeps the button disabled even with a
                    // password typed, and the sixth character enables it. The password watcher
                    // below applies the same rule from its side, so typing the fields in either
                    // order reaches the same state.
                    btn_update_pwd_Done.isEnabled = s.length >= 6 && et_update_new_pwd.text!!.length >= 1;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        try {
            // Requests the soft keyboard for the code field after 200 ms; any exception thrown
            // while posting is ignored.
            et_update_pwd_ver.postDelayed(Runnable {
                val manager = getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(et_update_pwd_ver, 0)
            }, 200)
        } catch (e: Exception) {
        }
        et_update_new_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    iv_update_new_pwd_clean.setVisibility(if (s.length > 0) View.VISIBLE else View.GONE)
                    iv_update_new_pwd_show.setVisibility(if (s.length > 0) View.VISIBLE else View.GONE)
                    // Mirrors the code watcher: the button is enabled only when this field is
                    // non-empty and the code has at least six characters.
                    btn_update_pwd_Done.isEnabled = s.length > 0 && et_update_pwd_ver.text!!.length >= 6;
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tv_update_pwd_count_down.setOnClickListener {
            //未联网
            if (!CommonUtils.isNetworkAvailable()) {
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
                return@setOnClickListener
            }
            // getcodeTimes starts at 1, so the first resend sends type 1 directly; every later tap
            // opens the dialog, where voiceSend sends type 2 and msgSend sends type 1.
            if (getcodeTimes >= 2) {
                getcodeTimes++
                LoginNSendCodeDialog.getInstance()
                        .loginDialogOnClick(object : LoginNSendCodeDialog.loginDialogClick {
                            override fun voiceSend() {
                                presenter.sendVerifyCode(2)
                            }

                            override fun msgSend() {
                                presenter.sendVerifyCode(1)
                            }
                        })
                        .show(supportFragmentManager,"forgetpwd")
            } else {
                getcodeTimes++
                presenter.sendVerifyCode(1)
            }
        }

    }

    override fun initDataAfterView() {
        // Locks the resend label for 60 seconds as soon as the views are ready, before any resend
        // from this screen.
        countDownStart(60)
    }
    override fun onClick(v: View?) {

    }
    /**
     * An etype of 1 or 2 picks the toast, and any other value shows none. The phone and a
     * 60-second duration are then stored through CodeTimer and SharePreHelper, and the local
     * countdown restarts.
     */
    override fun sendSucce(phone: String?, etype: Int) {
        when (etype) {
            1 -> ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessToObtainVCode))
            2 -> ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessVoiceCode))
        }
        CodeTimer.setDuration(60)
        SharePreHelper.SetLoginPhone(phone)
        SharePreHelper.setDownTime(60)
        countDownStart(60)
    }
    override fun getInputPhone(): String {
        // Returns an empty string when there is no intent or no extra, so the presenter never
        // receives null here.
        return intent?.getStringExtra("phone") ?: ""
    }
    override fun forgetSuccess() {
        ToastHelper.show("修改密码成功")
        // The event is posted before finish, so subscribers learn of the change while this screen
        // is still open.
        EventBus.getDefault().post(PasswordChangedEvent())
        finish()
    }
    //【关闭Timer】
    private fun stopTimer() {
        // Calling onFinish right after cancel resets the label to "重新获取", green and clickable, at
        // once. Stopping mid-countdown therefore leaves resend available.
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer?.onFinish()
        }
    }
    //【计时器】
    @SuppressLint("SetTextI18n")
    private fun countDownStart(i: Int) {
        stopTimer()
        // The duration is i seconds converted to milliseconds with one-second ticks;
        // countDownStart(60) gives 60000 ms.
        mTimer = object : CountDownTimer((i * 1000).toLong(), 1000) {
            //【计时结束】
            override fun onFinish() {
                tv_update_pwd_count_down.text = "重新获取"
                tv_update_pwd_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_00c693))
                tv_update_pwd_count_down.isClickable = true
            }
            //【计时中 灰色】
            override fun onTick(millisUntilFinished: Long) {
                tv_update_pwd_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_888A8B))
                // Integer division truncates the remaining time, so 59999 ms shows as "59s" and
                // 999 ms as "0s".
                tv_update_pwd_count_down.text = "重新获取" + millisUntilFinished / 1000 + "s"
                tv_update_pwd_count_down.isClickable = false

            }
        }
        mTimer?.start()
    }
    override fun onError() {
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here prevents ticks after destruction, though stopTimer still runs
        // onFinish once.
        stopTimer()
    }

}
