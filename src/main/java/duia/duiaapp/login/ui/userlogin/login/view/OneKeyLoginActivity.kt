package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.tool_core.helper.ToastHelper

/** Carrier one-key login is not available here: says so and goes on to the phone-code login. */
class OneKeyLoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastHelper.show("一键登录不可用")
        val login = Intent(this, LoginActivity::class.java).putExtra("onekey", Bundle())
        val sjjFastLogin = intent.getStringExtra("sjjFastLogin")
        if (!TextUtils.isEmpty(sjjFastLogin)) {
            login.putExtra("scheme", Bundle().apply { putString("sjjFastLogin", sjjFastLogin) })
        }
        startActivity(login)
        finish()
    }
}
