/*
 * Provides the screen where a user types a texted code to log in with the phone number passed in
 * the "phone" intent extra. The presenter does the sending and login calls and reports back
 * through the view methods here: getInputPhone and getInputCode supply its input, sendSucess
 * restarts the resend countdown, and codeLoginSucess stores the user. A single CountDownTimer,
 * held in mTimer, locks the resend label until it runs out. Login success is announced over
 * EventBus, and this screen also subscribes to that event to close itself.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import com.tencent.mars.xlog.Log

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.LoginHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.LoginNSendCodeDialog
import duia.duiaapp.login.ui.userlogin.login.presenter.VerifyCodePresenter

import cd.PresenterParams
import dn.UserManager
import hn.LoginSuccessEvent

import kotlinx.android.synthetic.main.activity_verify_code_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VerifyCodeLoginActivity : MvpActivity<VerifyCodePresenter>(), VerifyCodeView {

    /**
     * The one running countdown; countDownStart replaces it and stopTimer cancels it.
     */
    private var mTimer: CountDownTimer? = null
    /**
     * Counts resend taps, starting at 1: the first tap sends a text directly and raises it to 2,
     * so every later tap opens the text-or-voice dialog.
     */
    var getcodeTimes = 1

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending tick from writing to the label after the screen is gone.
        stopTimer()
    }

    override fun findView(inflateView: View?, savedInstanceState: Bundle?) {

    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_verify_code_login

    override fun initDataAfterView() {
        // The code has already been sent on reaching this screen, so the resend label starts
        // locked for 60 seconds.
        countDownStart(60)
    }

    override fun initDataBeforeView() {

    }

    override fun initListener() {
        cl_verify_code?.setOnClickListener {
            CommonUtils.hideKeyboard(this@VerifyCodeLoginActivity)//隐藏键盘
        }
        //登录点击事件
        btn_verity_login?.setOnClickListener {
            checkCode()
        }

        iv_verify_clean?.setOnClickListener {
            et_verify_code.setText("")//清空验证码

        }

        //验证码输入框
        et_verify_code.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                  if(s != null){
                          // Login is enabled only from six characters on, e.g. "12345" keeps it
                          // disabled and "123456" enables it.
                          btn_verity_login?.isEnabled = s.length >= 6
                      // The clear icon shows only while there is text to clear.
                      iv_verify_clean.visibility = if(s.isNotEmpty()) View.VISIBLE else View.GONE
                  }
                }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        try {
            // The focus and keyboard request runs 200 ms later, and any exception from posting it
            // is swallowed.
            et_verify_code.postDelayed({
                et_verify_code.requestFocus()
                //弹出输入键盘
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(et_verify_code, 0)
            }, 200)
        }catch (e : Exception){

        }

        //返回按钮
        iv_verify_login_back?.setOnClickListener{
            finish()
        }

        //重新获取
        tv_verify_count_down?.setOnClickListener{
            // When CommonUtils.isNetworkAvailable() is false, only the no-network toast is shown and the tap count is
            // left unchanged.
            if(!CommonUtils.isNetworkAvailable()){
                // With no network nothing is sent and getcodeTimes stays as it is.
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
            }else if(getcodeTimes >= 2){
                // 从第二次重新获取起，弹窗选择短信或语音验证码
                getcodeTimes++
                LoginNSendCodeDialog.getInstance().loginDialogOnClick(object: LoginNSendCodeDialog.loginDialogClick{
                    override fun msgSend() {
                        //获取短信
                        presenter.sendVerifyCode(1, 11)
                    }
                    override fun voiceSend() {
                        //获取语音
                        presenter.sendVerifyCode(2, 11)
                    }
                }).show(supportFragmentManager,"forgetpwd")
            }else{
                getcodeTimes++
                presenter.sendVerifyCode(1,11)
            }

        }

        //语音获取验证码
        tv_get_phone_ver?.setOnClickListener {
            if(!CommonUtils.isNetworkAvailable()){
                ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
            }else if(tv_verify_count_down.text.length > 4){
                ToastHelper.show("请在验证码倒计时结束后获取")
            }else{
                presenter.sendVerifyCode(2, 11)
            }

        }
    }

    //验证码检查
    private fun checkCode() {
        if(!CommonUtils.isNetworkAvailable()){
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork))
            return
        }
        // The presenter reads the phone and code back through getInputPhone and getInputCode.
        presenter.codeLogin()
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // The phone is shown masked, and the same extra is read unmasked by getInputPhone.
        tv_verify_hint?.text = "短信验证码已发送"+CommonUtils.maskPhone(intent.getStringExtra("phone"))
    }

    override fun onClick(v: View?) {
    }

    /**
     * 登录成功之后关闭当前登录页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun LoginInSuccess(msg: LoginSuccessEvent?) {
        Log.e("登录","登录成功之后关闭验证码登录页面")
        // This also runs when this screen posts the event itself from codeLoginSucess.
        finish()
    }

    /**
     * 创建Presenter
     */
    override fun createPresenter(view: PresenterParams?): VerifyCodePresenter = VerifyCodePresenter(this)

    override fun singleSignOn(state: Int, entity: UserInfoEntity?) {
        // Only state -4 is handled; it opens DeviceVerifyActivity with the user's mobile, and any
        // other state does nothing here.
        if (state == -4) {
            val intent= Intent(this,DeviceVerifyActivity::class.java)
            // Control characters and outer spaces are trimmed, then inner spaces removed, e.g. "
            // 139 1234 5678 " becomes "13912345678".
            intent.putExtra("phone",entity?.mobile?.trim { it <= ' ' }?.replace(Regex(" "),""))
            startActivity(intent)
        }
    }

    override fun sendSucess(sendType: Int, verifyCodeType: Int) {
        if(sendType == 1){
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessToObtainVCode))
        }else if(sendType == 2){
            ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessVoiceCode))
        }
        // Any successful send, text or voice, relocks the resend label for another 60 seconds.
        countDownStart(60)
    }

    fun sendError(sendType: Int, state: Int) {
        TODO("Not yet implemented")
    }


    override fun getInputCode(): String {
        return et_verify_code?.text.toString()
    }


    override fun getInputPhone(): String {
        // A missing extra yields an empty string rather than null.
        return intent.getStringExtra("phone") ?: ""
    }

    /**
     * 登录成功
     */
    override fun codeLoginSucess(entity: UserInfoEntity?) {
        try {
            // The mobile arrives Base64-encoded and is decoded to UTF-8 text before saving; if
            // decoding throws, the catch skips the toast, the save, the event and finish, so the
            // screen stays open.
            entity?.mobile = Base64.decode(entity?.mobile.toString(), Base64.NO_WRAP).toString(Charsets.UTF_8)
            ToastHelper.show("登录成功")
            // The user is saved before the event is posted, so subscribers that react to the event
            // run after the save.
            UserManager.getInstance().saveUser(this, entity);
            LoginHelper.log("验证码登录成功");
            // Screens that subscribe to LoginSuccessEvent close on it, including this one through
            // LoginInSuccess.
            EventBus.getDefault().post(LoginSuccessEvent())//发送登录成功事件
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开启倒数
     */
    private fun countDownStart(downTime : Int) {
        // Stopping the previous timer first keeps two timers from writing to the label at once.
        stopTimer()
        // 60 becomes 60000 ms with a tick each 1000 ms; the label shows whole seconds left, e.g.
        // 42500 ms shows "重新获取42s".
        object : CountDownTimer((downTime * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_verify_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_888A8B))
                tv_verify_count_down.text = "重新获取" + millisUntilFinished / 1000 + "s"
                // Clicks are blocked on every tick so resend cannot be tapped mid-countdown.
                tv_verify_count_down.isClickable = false
            }

            override fun onFinish() {
                tv_verify_count_down.text = "重新获取"
                tv_verify_count_down.setTextColor(ContextCompat.getColor(ApplicationsHelper.context(), R.color.cl_00c693))
                // Only here does resend become clickable again, in the highlight colour.
                tv_verify_count_down.isClickable = true
            }
        }.apply {
            mTimer = this
            start()
        }
    }
    /**
     * 停止倒数
     */
    private fun stopTimer() {
        if (mTimer != null) {
            mTimer?.cancel()
            // cancel alone would not fire onFinish, so it is called directly to put the label back
            // to its clickable state.
            mTimer?.onFinish()
        }
    }
}
