/*
 * End-to-end Robolectric tests for three login-module dialogs, run against a local server that
 * each test instance starts with two accounts and tearDown stops. The tests find views by id, wait
 * on toasts or dialog state with waitUntil, and idle the main looper to move countdowns forward.
 * Effects on the server are checked by calling RestClassApi directly through ServiceGenerator, for
 * example by logging in with a password after it has been reset.
 */
package duia.duiaapp.login

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import java.util.concurrent.TimeUnit
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evdanix.tool_core.net.ServiceGenerator
import dn.UserManager
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.ProgressDialog
import duia.duiaapp.login.core.view.VerifyIdentityDialog
import duia.duiaapp.login.ui.getpw.LoginUpdatePwdActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import qm.RestClassApi

@RunWith(RobolectricTestRunner::class)
class LoginDialogsTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own server; each line
     * seeds a mobile and its password.
     */
    private val server = startServer("13900000006 oldpass123", "13900000007 secret123")

    @After
    fun tearDown() = server.stop()

    @Test
    fun updatePassword_offersSmsOrVoiceFromTheThirdTap_andResets() {
        val update = Robolectric.buildActivity(LoginUpdatePwdActivity::class.java, Intent().putExtra("phone", "13900000006")).setup().get()
        assertEquals("已绑定手机号139****0006", update.findViewById<TextView>(R.id.tv_verify_hint)!!.text.toString())
        // The first two taps each send a code directly, which shows as one more toast; idling 61 s
        // lets the countdown end so the label can be tapped again, and the third tap opens the
        // choice dialog instead.
        for (sent in 1..2) {
            update.click(R.id.tv_update_pwd_count_down)
            waitUntil { ShadowToast.shownToastCount() == sent }
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS) // the label is tappable again once the countdown ends
        }
        update.click(R.id.tv_update_pwd_count_down)
        // updatepwd is the tag the choice dialog is shown under; item 1 is the voice option, which
        // the voice-code toast confirms.
        val choice = update.supportFragmentManager.findFragmentByTag("updatepwd") as DialogFragment
        (choice.dialog as AlertDialog).listView.performItemClick(null, 1, 0)
        waitUntil { latestToast() == update.getString(R.string.toast_d_sucessVoiceCode) }

        // server.code gives the code the server last issued for this mobile, so the reset uses a
        // code the server accepts.
        update.findViewById<EditText>(R.id.et_update_pwd_ver)!!.setText(server.code("13900000006"))
        update.findViewById<EditText>(R.id.et_update_new_pwd)!!.setText("newpass456")
        update.click(R.id.btn_update_pwd_Done)
        waitUntil { update.isFinishing }
        val api = ServiceGenerator.getService(RestClassApi::class.java)
        // State 0 on a login with the new password shows the reset reached the server.
        assertEquals(0, api.pwdLogin("13900000006", "newpass456", "d").blockingFirst().state)
    }

    @Test
    fun verifyIdentity_refusesWrongPasswords_checksFromTheFifth_andClosesOnTheRightOne() {
        // Gives the server KEY before any password from the dialog is checked.
        server.setPublicKey(KEY)
        // Saves a user whose mobile matches the second server account, so the dialog's password
        // checks have an account to match.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), UserInfoEntity().apply { mobile = "13900000007" })
        val host = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val dialog = VerifyIdentityDialog(host)
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.login_dialog_verify_identity_input)!!
        val button = dialog.findViewById<TextView>(R.id.login_dialog_verify_identity_btn)!!
        // 21 characters is one over the limit the toast names; it is refused without a server
        // round trip, so no wait is needed.
        input.setText("x".repeat(21))
        button.performClick()
        assertEquals("请输入小于20位的密码", latestToast())

        input.setText("wrongpass")
        for (failures in 1..5) {
            val toasts = ShadowToast.shownToastCount()
            button.performClick()
            // Each wrong attempt adds two toasts, and the latest one is the wrong-password text;
            // the dialog is still open after the fifth.
            waitUntil { ShadowToast.shownToastCount() == toasts + 2 }
            assertEquals("密码错误", latestToast())
        }
        assertTrue(dialog.isShowing)

        input.setText("secret123")
        button.performClick()
        idle()
        // After five failures the right password brings up a check dialog whose message holds
        // digits; copying those digits into its edit field passes the check and closes the
        // identity dialog.
        val check = ShadowDialog.getLatestDialog() as AlertDialog
        val number = check.findViewById<TextView>(android.R.id.message)!!.text.filter { it.isDigit() }.toString()
        check.findViewById<EditText>(android.R.id.edit)!!.setText(number)
        check.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
    }

    @Test
    fun progressDialog_staysShownAcrossRecreation_andCannotBeCancelled() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        ProgressDialog().show(controller.get().supportFragmentManager, "progress")
        idle()
        controller.recreate()
        idle()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("progress") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(dialog.isCancelable)
    }

    /**
     * Base64 public-key text that the identity test hands to the server.
     */
    private companion object {
        const val KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMG83UpdJeDHk5P3hlyrdqlKgB+nHlLxFps75oDnHqscqb8Y/ChIGJYH5hzP8mVyyLcMALg175LiGRT0/EAQ318CAwEAAQ=="
    }
}
