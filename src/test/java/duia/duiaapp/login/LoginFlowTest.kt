/*
 * Runs the login screens end to end under Robolectric against a local server seeded with three
 * accounts, one marked as signed in on another device. Each test builds an activity, types into
 * and clicks views by id, then either waits for a state such as isFinishing or takes the next
 * started intent with awaitStarted. It builds the following screen from that intent, so extras
 * pass between screens as the app hands them on. Results are checked through the saved user's
 * mobile, toasts, the codes the server issued and a direct RestClassApi login.
 */
package duia.duiaapp.login

import aa.SpUtils
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evdanix.tool_core.helper.TimeUtils
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.utils.DateUtils
import dn.UserManager
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.getpw.LoginForgetPasswordActivity
import duia.duiaapp.login.ui.getpw.LoginForgetPasswordDoneActivity
import duia.duiaapp.login.ui.userlogin.login.view.AccountLoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.DeviceVerifyActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.VerifyCodeLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qm.RestClassApi

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * Each line is a mobile, a password and an optional marker; other-device on 13900000003 leads
     * to the device-verify path.
     */
    private val server = startServer("13900000002 secret123", "13900000003 secret123 other-device", "13900000004 oldpass123")

    @After
    fun tearDown() = server.stop()

    /**
     * loginprivacy is the tag the privacy dialog is shown under; idle() lets the button's work run
     * before the caller asserts.
     */
    private fun privacyButton(activity: LoginActivity, which: Int) {
        val dialog = activity.supportFragmentManager.findFragmentByTag("loginprivacy") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun phoneCodeLogin_throughThePrivacyDialog() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.et_phone, "13900000001")
        // The phone field groups input 3-4-4, so 13900000001 shows as 139 0000 0001, while the
        // extras below carry the plain digits.
        assertEquals("139 0000 0001", login.findViewById<TextView>(R.id.et_phone)!!.text.toString())
        login.click(R.id.btn_get_verify_code)
        // Declining privacy must not request a code, so the server holds none for this mobile
        // afterwards.
        privacyButton(login, DialogInterface.BUTTON_NEGATIVE)
        assertNull(server.code("13900000001"))

        login.click(R.id.btn_get_verify_code)
        privacyButton(login, DialogInterface.BUTTON_POSITIVE)
        // Accepting leads to VerifyCodeLoginActivity, and that same intent is used to build the
        // next screen.
        val intent = login.awaitStarted()
        assertEquals(VerifyCodeLoginActivity::class.java.name, intent.component?.className)
        assertEquals("13900000001", intent.getStringExtra("phone"))

        val verify = Robolectric.buildActivity(VerifyCodeLoginActivity::class.java, intent).setup().get()
        verify.findViewById<EditText>(R.id.et_verify_code)!!.setText(server.code("13900000001"))
        verify.click(R.id.btn_verity_login)
        waitUntil { verify.isFinishing }
        // the server gives the mobile in Base64; the screen saves it decoded
        assertEquals("13900000001", UserManager.getInstance().getUserMobile())
        // A successful code login also finishes the login screen that led to it.
        assertTrue(login.isFinishing)
    }

    @Test
    fun accountLogin_countsFailuresAndVerifiesFromTheFifth() {
        val account = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        // Failures are counted per day in duia_login under today's yyyy.MM.dd key; seeding 4 makes
        // the next wrong password the fifth.
        val today = DateUtils.format(TimeUtils.now(), "yyyy.MM.dd")
        SpUtils.putInt(account, "duia_login", today, 4)
        account.type(R.id.et_accont_phone, "13900000002")
        account.type(R.id.et_account_pwd, "wrong123")
        account.click(R.id.iv_account_read_state)
        account.click(R.id.btn_login_pwd)
        // Waits until the refusal has been counted rather than on a toast, then checks the toast
        // text.
        waitUntil { SpUtils.getInt(account, "duia_login", today, 0) == 5 }
        assertEquals("账号或密码错误", latestToast())

        account.findViewById<EditText>(R.id.et_account_pwd)!!.setText("secret123")
        account.click(R.id.btn_login_pwd)
        // From the fifth failure, a login first shows a check dialog with digits in its message;
        // typing a different value (1111 if the digits are 0000, else 0000) fails the check and
        // leaves the screen open.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val number = dialog.findViewById<TextView>(android.R.id.message)!!.text.filter { it.isDigit() }.toString()
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(if (number == "0000") "1111" else "0000")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("验证失败", latestToast())
        assertFalse(account.isFinishing)

        // A second try opens a new check dialog; copying its digits exactly passes the check, and
        // the login completes.
        account.click(R.id.btn_login_pwd)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val typed = dialog.findViewById<TextView>(android.R.id.message)!!.text.filter { it.isDigit() }.toString()
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(typed)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { account.isFinishing }
        assertEquals("13900000002", UserManager.getInstance().getUserMobile())
    }

    @Test
    fun signedInElsewhere_opensDeviceVerify_whichLogsIn() {
        val account = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        account.type(R.id.et_accont_phone, "13900000003")
        account.type(R.id.et_account_pwd, "secret123")
        account.click(R.id.iv_account_read_state)
        account.click(R.id.btn_login_pwd)
        // A correct password for an account signed in elsewhere starts DeviceVerifyActivity with
        // the phone instead of finishing.
        val intent = account.awaitStarted()
        assertEquals(DeviceVerifyActivity::class.java.name, intent.component?.className)
        assertEquals("13900000003", intent.getStringExtra("phone"))

        val verify = Robolectric.buildActivity(DeviceVerifyActivity::class.java, intent).setup().get()
        // The resend label is not clickable on arrival; the code the server already issued for
        // this mobile is typed directly.
        assertFalse(verify.findViewById<TextView>(R.id.tv_verify_count_down)!!.isClickable)
        verify.findViewById<EditText>(R.id.et_verify_code)!!.setText(server.code("13900000003"))
        verify.click(R.id.btn_verity_login)
        waitUntil { verify.isFinishing }
        assertEquals("13900000003", UserManager.getInstance().getUserMobile())
    }

    @Test
    fun forgotPassword_resetsItOnTheServer() {
        val forget = Robolectric.buildActivity(LoginForgetPasswordActivity::class.java).setup().get()
        forget.type(R.id.et_phone, "13900000004")
        forget.click(R.id.btn_get_verify_code)
        // The first code request opens the done screen; asking again straight away is refused with
        // the too-frequent toast.
        val intent = forget.awaitStarted()
        assertEquals("13900000004", intent.getStringExtra("phone"))
        forget.click(R.id.btn_get_verify_code)
        assertEquals("你发送的过于频繁了请稍后重试", latestToast())

        val done = Robolectric.buildActivity(LoginForgetPasswordDoneActivity::class.java, intent).setup().get()
        done.findViewById<EditText>(R.id.et_update_pwd_ver)!!.setText(server.code("13900000004"))
        // short1, at 6 characters, is refused with the length-error string before any request is
        // sent.
        done.findViewById<EditText>(R.id.et_update_new_pwd)!!.setText("short1")
        done.click(R.id.btn_update_pwd_Done)
        assertEquals(done.getString(R.string.str_duia_d_erronlength), latestToast())

        done.findViewById<EditText>(R.id.et_update_new_pwd)!!.setText("newpass123")
        done.click(R.id.btn_update_pwd_Done)
        waitUntil { done.isFinishing }
        // Finishing the done screen also finishes the forget-password screen.
        assertTrue(forget.isFinishing)
        val api = ServiceGenerator.getService(RestClassApi::class.java)
        assertEquals(0, api.pwdLogin("13900000004", "newpass123", "d").blockingFirst().state)
    }

    @Test
    fun agreementLink_opensTheWebPage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tv_verify_read_hint2)
        val intent = shadowOf(login).nextStartedActivity
        // The agreement link passes its page in the url extra; the web screen built from that
        // intent must show the agreement title among its visible texts.
        assertEquals("https://list.app.example/userAgreement", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(NormalWebViewActivity::class.java, intent).setup().get()
        assertTrue(visibleTexts(web.window.decorView).contains("《用户注册协议》"))
    }
}
