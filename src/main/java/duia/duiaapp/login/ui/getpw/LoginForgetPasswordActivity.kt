/*
 * Collects a phone number for password recovery and asks the presenter to send a verification code
 * to it. While the user types, the phone field reformats itself into space-separated groups.
 * getInputPhone strips those spaces back out, and the send button is enabled only once the
 * formatted text reaches 13 characters. Before sending, the click handler blocks a repeat request
 * to the same number while CodeTimer still has time left. When the presenter reports success
 * through sendSucce, the countdown and the phone number are stored in SharePreHelper and
 * LoginForgetPasswordDoneActivity opens with the bare number; forgetSuccess or a
 * PasswordChangedEvent closes this screen.
 */
package duia.duiaapp.login.ui.getpw

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.CodeTimer
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.utils.CommonUtils
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import duia.duiaapp.login.core.helper.SharePreHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginForgetPasswordActivity : MvpActivity<LoginForgetPasswordDonePresenter>(), LoginForgetPasswordDoneView, AndroidExtensions by AndroidExtensionsImpl() {

    /**
     * Looks views up through the delegated AndroidExtensionsImpl, passing the reified class so
     * call sites only name the view type.
     */
    private inline fun <reified T : View> findViewByIdCached(id: Int): T? =
        findViewByIdCached(this, id, T::class.java)

    override fun initListener() {
        // Tapping the root layout hides the soft keyboard.
        findViewByIdCached<ConstraintLayout>(R.id.cl_forget_pwd)?.setOnClickListener { CommonUtils.hideKeyboard(this) }
        findViewByIdCached<AppCompatButton>(R.id.btn_get_verify_code)?.setOnClickListener {
            CommonUtils.hideKeyboard(this)
            var msg = ""
            if (!CommonUtils.isNetworkAvailable()) {
                msg = ApplicationsHelper.context().getString(R.string.toast_d_login_nonetwork)
            } else if (CodeTimer.getDuration() > 0 && SharePreHelper.getLoginPhone() != null && !TextUtils.isEmpty(SharePreHelper.getLoginPhone())
                && getInputPhone() == SharePreHelper.getLoginPhone()
            ) {
                SharePreHelper.setDownTime(CodeTimer.getDuration())
                msg = "你发送的过于频繁了请稍后重试"
            } else {
                // 1 is the value that sendSucce maps to the first toast. Returning here skips the
                // toast at the end of the handler, since msg would still be empty.
                presenter.sendVerifyCode(1)
                return@setOnClickListener
            }
            ToastHelper.show(msg)
        }
        findViewByIdCached<AppCompatImageView>(R.id.iv_forget_pw)?.setOnClickListener {
            finish()
        }
        findViewByIdCached<AppCompatImageView>(R.id.iv_phone_clean)?.setOnClickListener {
            findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.setText("")
        }
        findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.addTextChangedListener(object : TextWatcher {
            // Length of the text seen on the previous onTextChanged call; comparing against it
            // tells typing apart from deleting.
            var lastSLength: Int = 0
            override fun afterTextChanged(s: Editable?) {

                if (s != null) {
                    // 13 is 11 digits plus the two spaces the formatter inserts, as in "123 4567
                    // 8901".
                    findViewByIdCached<AppCompatButton>(R.id.btn_get_verify_code)?.isEnabled =
                        s.length >= 13
                    // The clear icon is visible only while the field has text.
                    findViewByIdCached<AppCompatImageView>(R.id.iv_phone_clean)!!.visibility = if (s.length > 0) View.VISIBLE else View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Formats the phone number as "xxx xxxx xxxx" while typing
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.isEmpty()) {
                        return
                    }

                    // Rebuild pass: it drops every space except those at indices 3 and 8, and
                    // whenever the buffer reaches length 4 or 9 it makes sure a space sits before
                    // the last character. For example, "1234" becomes "123 4", and "123 45678"
                    // becomes "123 4567 8".
                    val buffer = StringBuilder()
                    val isGrowing = lastSLength < s.length
                    lastSLength = s.length

                    if (isGrowing) {
                        for (i in s.indices) {
                            if (i != 3 && i != 8 && s[i] == ' ') {
                                continue
                            }
                            buffer.append(s[i])
                            if (buffer.length == 4 || buffer.length == 9) {
                                if (buffer[buffer.length - 1] != ' ') {
                                    buffer.insert(buffer.length - 1, ' ')
                                }
                            }
                        }

                        // setText below re-enters this listener; when the new text is already in
                        // this form, this check returns without calling setText again.
                        if (buffer.toString() == s.toString()) {
                            return
                        }

                        // The cursor goes after the edited character. If that position in the
                        // rebuilt text is a space, the cursor moves one further on an insert
                        // (before == 0) and one back otherwise. For example, typing the fourth
                        // digit after "123" gives start 3, buffer[3] is a space, so the cursor
                        // lands at 5, after "123 4".
                        var selEndIndex = start + 1
                        if (buffer[start] == ' ') {
                            selEndIndex = if (before == 0) { //添加
                                selEndIndex + 1
                            } else { //删除
                                selEndIndex - 1
                            }
                        } else {
                            if (before == 1) { //删除
                                selEndIndex -= 1
                            }
                        }

                        findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.setText(buffer.toString())
                        findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.setSelection(selEndIndex)
                    } else {
                        // When the text shrinks, a trailing space left behind by a deletion is
                        // removed and the cursor is placed at the new end.
                        if (s[s.length - 1] == ' ') {
                            findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.setText(
                                StringBuilder(s.subSequence(0, s.length - 1)).toString()
                            )
                            findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.setSelection(s.length - 1)
                        }
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {

    }

    override fun createPresenter(params: cd.PresenterParams?): LoginForgetPasswordDonePresenter {
        return LoginForgetPasswordDonePresenter(this)
    }

    override fun getInputPhone(): String {
        val phone = findViewByIdCached<AppCompatEditText>(R.id.et_phone)!!.text.toString()
        // Removes every whitespace character, so "123 4567 8901" becomes "12345678901"; this is
        // the form compared against SharePreHelper.getLoginPhone.
        return phone.replace("\\s".toRegex(), "")
    }

    override fun sendSucce(phone: String?, type: Int) {

        // Only types 1 and 2 show a toast; any other type skips the toast but still starts the
        // countdown and the navigation.
        when(type) {
            1 ->  ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessToObtainVCode))
            2 -> ToastHelper.show(ApplicationsHelper.context().getString(R.string.toast_d_sucessVoiceCode))
        }

        // The 60-second countdown is stored both in CodeTimer and in SharePreHelper, and the phone
        // number saved here is what the throttle check compares against.
        CodeTimer.setDuration(60)
        SharePreHelper.SetLoginPhone(phone)
        SharePreHelper.setDownTime(60)
        // The extra carries the field text with whitespace stripped, not the phone parameter.
        startActivity(
            Intent(this@LoginForgetPasswordActivity, LoginForgetPasswordDoneActivity::class.java)
                .putExtra("phone", findViewByIdCached<AppCompatEditText>(R.id.et_phone)?.text.toString().replace("\\s".toRegex(),""))
        )
    }

    override fun forgetSuccess() {
        finish()
    }

    /**
     * Presenter errors leave the screen as it is.
     */
    override fun onError() {
    }

    override fun findView(view: View?, savedInstanceState: Bundle?) {
        // The read hint in the shared layout is hidden on this screen.
        findViewByIdCached<LinearLayout>(R.id.ll_verify_read_hint)?.visibility = View.GONE
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
    }

    override fun initDataBeforeView() {
    }

    override fun initDataAfterView() {
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_forget_password
    }


    /*
     * 收到找回成功事件后关闭界面。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetrieveSucuss(retrieveSucussEvent: PasswordChangedEvent) {
        finish()
    }

}
