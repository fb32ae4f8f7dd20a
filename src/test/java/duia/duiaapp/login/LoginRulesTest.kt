/*
 * Robolectric tests of the login screens. Each test builds an activity, drives it through the
 * LoginTestSupport helpers (type, click, latestToast, visibleTexts) and then checks its views,
 * toasts, started intents and finishing state. They cover phone-number formatting, the verify-code
 * countdown, scheme-bundle routing and the one-key hand-off.
 */
package duia.duiaapp.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import dn.UserManager
import duia.duiaapp.login.core.helper.LoginIntentHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userinfo.view.DuiaAuthLoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.LoginActivity
import duia.duiaapp.login.ui.userlogin.login.view.OneKeyLoginActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server. It is
     * started with no accounts on a free port, and the app's base URL points at it.
     */
    private val server = startServer()

    @After
    fun tearDown() {
        server.stop()
        // LoginIntentHelper is a singleton, and the scheme test stores a bundle in it; without
        // this reset a later test would start with that bundle.
        LoginIntentHelper.getInstance().setBundle(null)
    }

    @Test
    fun phoneField_formatsAsTyped_andEnablesAt11Digits() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<TextView>(R.id.et_phone)!!
        // type appends key by key. Ten digits show grouped 3-4-3, as "139 0000 000", and still
        // leave the button disabled.
        login.type(R.id.et_phone, "1390000000")
        assertEquals("139 0000 000", phone.text.toString())
        assertFalse(login.findViewById<TextView>(R.id.btn_get_verify_code)!!.isEnabled)
        // The eleventh digit completes the number and enables the button.
        login.type(R.id.et_phone, "1")
        assertTrue(login.findViewById<TextView>(R.id.btn_get_verify_code)!!.isEnabled)
        // deleting the digit after a space takes the space too
        phone.text = "139 0"
        // The first assignment sets the state from which this one is a one-character deletion.
        phone.text = "139 "
        assertEquals("139", phone.text.toString())
    }

    @Test
    fun codeScreen_countsDown_andRefusesVoiceUntilDone() {
        // The hint masks the middle four digits: 13900000009 becomes 139****0009.
        val intent = Intent().putExtra("phone", "13900000009")
        val verify = Robolectric.buildActivity(VerifyCodeLoginActivity::class.java, intent).setup().get()
        val label = verify.findViewById<TextView>(R.id.tv_verify_count_down)!!
        assertEquals("短信验证码已发送139****0009", verify.findViewById<TextView>(R.id.tv_verify_hint)!!.text.toString())
        // Both 58 and 59 seconds left are accepted, since the countdown may already have ticked
        // once or twice when setup returns.
        assertTrue(label.text.matches(Regex("重新获取5[89]s")))
        assertFalse(label.isClickable)
        // click requires an enabled, clickable view, so the voice-code link must be tappable now;
        // the refusal comes only as a toast.
        verify.click(R.id.tv_get_phone_ver)
        assertEquals("请在验证码倒计时结束后获取", latestToast())
        // Running the main looper 61 s ahead executes the pending countdown ticks past zero, after
        // which the label resets and becomes clickable.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("重新获取", label.text.toString())
        assertTrue(label.isClickable)
    }

    @Test
    fun schemeBundle_goesToLoginIntentHelper_andAuthForwardsWhenLoggedIn() {
        val scheme = Bundle().apply { putString("scene", "home") }
        // LoginActivity is expected to pass the scheme Bundle to the LoginIntentHelper singleton,
        // where it is read back below.
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("scheme", scheme)).setup()
        assertEquals("home", LoginIntentHelper.getInstance().bundle.getString("scene"))

        // With a saved user and DUIA_AUTH_LOGIN in the same bundle, LoginActivity must finish at
        // once and start DuiaAuthLoginActivity instead.
        UserManager.getInstance().saveUser(RuntimeEnvironment.getApplication(), UserInfoEntity().apply { mobile = "13900000008" })
        scheme.putString("DUIA_AUTH_LOGIN", "1")
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("scheme", scheme)).setup().get()
        assertTrue(login.isFinishing)
        val auth = Robolectric.buildActivity(DuiaAuthLoginActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The account line masks the saved mobile like the code hint does: 13900000008 becomes
        // 139****0008.
        assertTrue(visibleTexts(auth.window.decorView).contains("当前账号：139****0008"))
        (auth.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The clicked view is reached by position: the second child of the content root's first
        // child. The auth screen must then finish with RESULT_OK.
        assertTrue(auth.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
    }

    @Test
    fun oneKey_isOffByDefault_andItsScreenHandsOnToLogin() {
        // Without the sjjFastLogin extra, LoginActivity stays open, so one-key login is off by
        // default.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFalse(login.isFinishing)
        // Given sjjFastLogin=1, OneKeyLoginActivity finishes at once and forwards to LoginActivity
        // with the flag inside a scheme bundle.
        val onekey = Robolectric.buildActivity(OneKeyLoginActivity::class.java, Intent().putExtra("sjjFastLogin", "1")).setup().get()
        assertTrue(onekey.isFinishing)
        val intent = shadowOf(onekey).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertEquals("1", intent.getBundleExtra("scheme")?.getString("sjjFastLogin"))
        // Started from that forwarded intent, LoginActivity neither finishes nor starts another
        // activity, so the hand-off ends there.
        val again = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertFalse(again.isFinishing)
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
