/*
 * Runs an SMS or voice code check that confirms a login for the phone number passed in the "phone"
 * intent extra. The Activity gathers input and passes button taps to DeviceVerifyPresenter. The
 * presenter reads the code and phone back through getInputCode and getInputPhone, then reports
 * through sendCodeSucess, changeLoginSucess and changeLoginError. One CountDownTimer, held in
 * mTimer, locks the resend label for 60 seconds, and countDownStart, stopTimer and onDestroy all
 * work through that field. The screen closes after a successful login or when a LoginSuccessEvent
 * arrives on the main thread.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.view.View
import androidx.core.content.ContextCompat
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import cd.PresenterParams
import dn.UserManager
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.LoginHelper
import duia.duiaapp.login.core.helper.SharePreHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.presenter.DeviceVerifyPresenter
import hn.LoginSuccessEvent
import kotlinx.android.synthetic.main.activity_device_verify.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DeviceVerifyActivity : MvpActivity<DeviceVerifyPresenter>(), DeviceVerifyView {


    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_device_verify
    }

    override fun findView(view: View?, savedInstanceState: Bundle?) {

    }

    override fun initDataBeforeView() {

    }

    override fun initDataAfterView() {
        // The resend label is locked for 60 seconds from the moment the screen is set up.
        countDownStart(60)
    }

    override fun initListener() {
        cl_decive_verify?.setOnClickListener {
            CommonUtils.hideKeyboard(this)
        }
        // 1 = SMS code, 2 = voice code
        tv_verify_count_down.setOnClickListener {
            if (CommonUtils.isNetworkAvailable()) {
                presenter.sendVerifyCode(1)
            } else {
                ToastHelper.show(application.getString(R.string.toast_d_login_nonetwork))
            }
        }

        iv_device_verify_back?.setOnClickListener { finish() }
        tv_verify_hint?.text = "短信验证码已发送" + CommonUtils.maskPhone(intent?.getStringExtra("phone"))
        btn_verity_login?.setOnClickListener {
            if (CommonUtils.isNetworkAvailable()) {
                presenter.login()
            } else {
                ToastHelper.show(application.getString(R.string.toast_d_login_nonetwork))
            }
        }
        et_verify_code.addTextChangedListener(object : android.text.TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }else{
                    // Login is enabled only at six or more characters: "12345" leaves it disabled
                    // and "123456" enables it.
                    btn_verity_login?.isEnabled = s.length >= 6
                    iv_verify_clean.setVisibility(if (s.length > 0) View.VISIBLE else View.GONE)
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        iv_verify_clean.setOnClickListener { et_verify_code.setText("") }
        tv_get_phone_ver.setOnClickListener {
            // a running countdown shows "重新获取Ns", longer than 4 chars
            if (tv_verify_count_down.text.length > 4) {
                // After onFinish the label reads "重新获取", exactly four characters, so a voice code
                // request is allowed once the countdown ends.
                ToastHelper.show("请在验证码倒计时结束后获取")
            } else {
                presenter.sendVerifyCode(2)
            }
        }
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        btn_verity_login.text = "确定"
    }

    override fun getInputCode():String{
        return et_verify_code.text.toString()

    }
    override fun getInputPhone():String{
        // Falls back to an empty string when the intent has no "phone" extra.
        return intent?.getStringExtra("phone") ?: ""
    }
    override fun onBackPressed() {
        finish()
    }

    override fun sendCodeSucess(type: Int) {
        // The type is the value the listeners passed to sendVerifyCode, so the toast matches the
        // channel the user chose.
        when (type) {
            2 -> ToastHelper.show(application.getString(R.string.toast_d_sucessVoiceCode))
            1 -> ToastHelper.show(application.getString(R.string.toast_d_sucessToObtainVCode))
        }
        // Stores the phone and a 60-second countdown in SharePreHelper, then restarts the on-screen
        // countdown to match.
        SharePreHelper.SetLoginPhone(getInputPhone())
        SharePreHelper.setDownTime(60)
        countDownStart(60)
    }

    override fun sendCodeError() {

    }

    override fun createPresenter(params: PresenterParams?): DeviceVerifyPresenter {
        return DeviceVerifyPresenter(this)
    }

    override fun changeLoginSucess(entity: UserInfoEntity?) {
        CommonUtils.hideKeyboard(this)
        // The user is saved before finish so the session outlives this screen.
        UserManager.getInstance().saveUser(this, entity)
        LoginHelper.log("验证码登录成功")
        finish()
    }

    override fun changeLoginError() {
        ToastHelper.show("登录失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its ticks no longer write to views after the Activity is gone.
        stopTimer()
    }

    private fun countDownStart(time: Int) {
        // Cancels any running timer first, so two timers never write the label at the same time.
        stopTimer()
        // For example, 60 becomes 60,000 ms with a tick every 1,000 ms. Integer division
        // truncates, so 42,500 ms left shows "重新获取42s".
        mTimer = object : CountDownTimer(time.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_verify_count_down.setTextColor(ContextCompat.getColor(application, R.color.cl_888A8B))
                tv_verify_count_down.text = "重新获取" + millisUntilFinished / 1000 + "s"
                tv_verify_count_down.isClickable = false
            }

            override fun onFinish() {
                tv_verify_count_down.text = "重新获取"
                tv_verify_count_down.setTextColor(ContextCompat.getColor(application, R.color.cl_00c693))
                tv_verify_count_down.isClickable = true
            }
        }
        mTimer!!.start()
    }

    /**
     * Holds the only active countdown. It stays null until countDownStart first runs.
     */
    private var mTimer: CountDownTimer? = null

    private fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            // CountDownTimer.cancel does not call onFinish, so it is called here to put the label
            // back to its green, clickable state.
            mTimer!!.onFinish()
        }
    }

    override fun onClick(v: View?) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(event: LoginSuccessEvent?) {
        // Any LoginSuccessEvent closes this screen, unless it is already finishing.
        if (!isFinishing) {
            finish()
        }
    }
}
