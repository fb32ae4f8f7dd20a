/*
 * Runs a chosen login screen by hand under Robolectric with native graphics, following steps read
 * from system properties. launch() sets up DuiaContentProvider, saves a logged-in user if one is
 * given and builds the start intent. It then runs each semicolon-separated step in order, idling
 * the main looper after each one, and show() prints the visible texts and latest toast and writes
 * a PNG. The step counter and any dialog opened by an open step are shared between steps, and
 * follow swaps the current activity for the one it last started.
 */
package duia.duiaapp.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.evdanix.duiavideomiddle.base.DuiaContentProvider
import dn.UserManager
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.ProgressDialog
import duia.duiaapp.login.core.view.VerifyIdentityDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Starts one login screen under Robolectric and drives it by hand (not part of the test run; see
 * README "Login module"). System properties: activity (class name, default LoginActivity), extras
 * ("key=value,..."), steps ("type:id:text or type:id:@file;click:id;wait:seconds;follow;dialog:positive|negative|N;
 * open:ProgressDialog|VerifyIdentityDialog over the screen; type/click then go to that dialog's views),
 * user (a mobile to count as logged in), out (PNG folder, default target/launcher). The app talks to login_api_base_url (127.0.0.1:8077).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginLauncher {
    /**
     * Numbers the PNG files; show() increments it, so step-0.png is the start screen.
     */
    private var step = 0
    /**
     * Set only by open:VerifyIdentityDialog; while it is non-null, type and click look ids up in
     * it first and fall back to the activity.
     */
    private var shownDialog: Dialog? = null

    @Test
    fun launch() {
        // Set up before the user line, which stores the user with DuiaContentProvider.app.
        Robolectric.setupContentProvider(DuiaContentProvider::class.java)
        System.getProperty("user")?.let { UserManager.getInstance().saveUser(DuiaContentProvider.app, UserInfoEntity().apply { mobile = it }) }
        // activityClass turns a short name into a full class name; the component's package is
        // always duia.duiaapp.login.
        val intent = Intent().setClassName("duia.duiaapp.login", activityClass(System.getProperty("activity") ?: "LoginActivity"))
        (System.getProperty("extras") ?: "").split(',').filter { '=' in it }.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        var activity = start(intent)
        show(activity, "start " + intent.component?.className)
        for (s in (System.getProperty("steps") ?: "").split(';').filter { it.isNotBlank() }) {
            // limit = 3 keeps colons inside typed text: type:et_phone:a:b gives id et_phone and
            // text a:b.
            val p = s.trim().split(':', limit = 3)
            // Ids are resolved against the current activity, which follow may have replaced; an
            // unknown name yields 0, and the lookup's !! then fails.
            val id = { name: String -> activity.resources.getIdentifier(name, "id", "duia.duiaapp.login") }
            when (p[0]) {
                "type" -> (shownDialog?.findViewById<TextView>(id(p[1])) ?: activity.findViewById<TextView>(id(p[1])))!!
                    .typeKeys(if (p[2].startsWith("@")) awaitFile(File(p[2].substring(1))) else p[2])
                "click" -> (shownDialog?.findViewById<View>(id(p[1])) ?: activity.findViewById<View>(id(p[1])))!!.let { view ->
                    if (view.canBeTapped()) view.performClick() else println("   refused: ${p[1]} is disabled or not clickable")
                }
                "wait" -> repeat((p[1].toDouble() * 10).toInt()) {
                    // wait:1.5 becomes 15 rounds of 100 ms real sleep plus 100 ms of looper time,
                    // so background threads and posted work both move on.
                    Thread.sleep(100)
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                }
                "follow" -> activity = start(shadowOf(activity).nextStartedActivity ?: error("no activity was started"))
                "dialog" -> {
                    // Uses the latest dialog Robolectric recorded; any other value is read as a
                    // list position, so dialog:1 clicks the second item.
                    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                    when (p[1]) {
                        "positive" -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                        "negative" -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
                        else -> dialog.listView.performItemClick(null, p[1].toInt(), 0)
                    }
                }
                "open" -> when (p[1]) {
                    "ProgressDialog" -> ProgressDialog().show((activity as AppCompatActivity).supportFragmentManager, "progress")
                    "VerifyIdentityDialog" -> VerifyIdentityDialog(activity).apply { show(); shownDialog = this }
                    else -> error("unknown dialog ${p[1]}")
                }
                else -> error("unknown step $s")
            }
            // Lets posted work settle before the screen is printed and captured.
            idle()
            show(activity, s)
        }
    }

    /** Text a tester writes into the file while the screen waits (e.g. the code the server printed). */
    private fun awaitFile(file: File): String {
        println("   waiting for $file")
        // Polls every 200 ms with no timeout; the extra 200 ms gives the writer time to finish
        // before the file is read.
        while (!file.exists()) Thread.sleep(200)
        Thread.sleep(200)
        return file.readText().trim()
    }

    /**
     * A name with a dot is used as is; otherwise the first package under duia.duiaapp.login that
     * holds the class wins, and first() throws if none does.
     */
    private fun activityClass(name: String): String = if ('.' in name) name else listOf(
        "ui.userlogin.login.view", "ui.getpw", "ui.userinfo.view", "core.view"
    ).map { "duia.duiaapp.login.$it.$name" }.first {
        runCatching { Class.forName(it) }.isSuccess
    }

    /**
     * Loads the class named by the intent's component and runs setup(), taking the activity
     * through create, start and resume.
     */
    private fun start(intent: Intent): Activity = Robolectric.buildActivity(Activity::class.java.classLoader!!
        .loadClass(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    private fun show(activity: Activity, what: String) {
        // A dialog that is still showing is captured instead of the activity's window.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("== step $step: $what  [${activity.javaClass.simpleName}${if (activity.isFinishing) ", finishing" else ""}]")
        println("   texts: " + visibleTexts(root).joinToString(" | "))
        println("   toast: " + latestToast())
        val out = File(System.getProperty("out") ?: "target/launcher").apply { mkdirs() }
        // Width and height are raised to at least 1, because createBitmap rejects zero sizes when
        // the view has not been laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "step-${step++}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   png: $file")
    }
}
