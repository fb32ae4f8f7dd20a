package duia.duiaapp.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanix.duiavideomiddle.base.DuiaContentProvider
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.LoginIntentHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.login.LoginServer

/** Starts the login stand-in on a free port with the given accounts and points the app at it. */
fun startServer(vararg accounts: String): LoginServer {
    // Android creates the manifest's DuiaContentProvider before the app starts; Robolectric leaves it to the test
    Robolectric.setupContentProvider(DuiaContentProvider::class.java)
    val server = LoginServer()
    accounts.forEach { server.addAccount(it) }
    server.start(0)
    ServiceGenerator.baseUrl = server.url()
    LoginIntentHelper.getInstance().setBundle(null)
    return server
}

/** Runs the main looper until the condition holds (server answers arrive on an io thread). */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out; latest toast: " + ShadowToast.getTextOfLatestToast() }
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** A finger can tap only an enabled, clickable view. */
fun View.canBeTapped() = isEnabled && isClickable

/** Enters the text key by key, as a user types. */
fun TextView.typeKeys(text: String) = text.forEach { append(it.toString()) }

/** Taps the view as a finger does: a disabled or unclickable view can't be tapped. */
fun Activity.click(id: Int) {
    val view = findViewById<View>(id)!!
    check(view.canBeTapped()) { "view ${resources.getResourceEntryName(id)} can't be tapped now" }
    view.performClick()
    idle()
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id)!!.typeKeys(text)

/** The next activity this one started, once the server has answered. */
fun Activity.awaitStarted(): Intent {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** Every text shown in the view tree, in order. */
fun visibleTexts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
    if (view.visibility != View.VISIBLE) return out
    if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
    if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
    return out
}
