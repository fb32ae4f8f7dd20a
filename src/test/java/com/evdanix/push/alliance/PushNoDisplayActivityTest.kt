/*
 * Drives PushNoDisplayActivity under Robolectric and checks what it dispatches and what it starts.
 * Each test sets Build.BRAND, registers a recording handler with PushEventDispatcher, then creates
 * the activity from an intent. The handler adds every event it receives to events, and the
 * assertions read that list after the main looper is idled. tearDown unregisters the handler from
 * the shared dispatcher singleton. The click test registers a launcher activity for the app so the
 * started intent has a component to check.
 */
package com.evdanix.push.alliance

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.dispatcher.AbsPushHandler
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.HuaweiPushType
import com.evdanix.push.alliance.utils.PushExtrasUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class PushNoDisplayActivityTest {

    /**
     * Read only after the main looper has been idled, so any posted dispatch has already run.
     */
    private val events = mutableListOf<AbsPushEvent>()
    private val handler = object : AbsPushHandler() {
        override fun isDispatch() = true
        override fun onPushEvent(event: AbsPushEvent) {
            events.add(event)
        }
    }

    /**
     * PushEventDispatcher.instance outlives each test instance, so a handler left registered would
     * keep recording into a stale list.
     */
    @After
    fun tearDown() = PushEventDispatcher.instance.unRegister(handler)

    /**
     * BRAND and the handler are both set before create(), so whatever the activity does in
     * onCreate sees the chosen brand and reaches the handler; the controller is returned so a test
     * can destroy the activity later.
     */
    private fun click(brand: String, intent: Intent) = run {
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        PushEventDispatcher.instance.register(handler)
        Robolectric.buildActivity(PushNoDisplayActivity::class.java, intent).create()
    }

    @Test
    fun honorClickKeepsStringExtrasAndOpensTheAppWhenAsked() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = ComponentName(app, "duia.Launcher")
        // Adds a component that answers ACTION_MAIN with CATEGORY_LAUNCHER in the app's package,
        // so a launch lookup for this package resolves to duia.Launcher.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Seeds an older saved entry; the assertNull below shows that a click replaces the saved
        // extras rather than merging into them.
        PushExtrasUtils.saveExtras(app, mapOf("old" to "1"))
        // count is an Int extra, and the expected map holds only page and isOpenApp, so only
        // String extras reach the event and the saved store.
        val intent = Intent().putExtra("page", "home").putExtra("isOpenApp", "true").putExtra("count", 3)

        val controller = click("HONOR", intent)
        ShadowLooper.idleMainLooper()
        val event = events.single() as HuaweiPushEvent
        assertEquals(HuaweiPushType.OP_NOTICE_CLICKED, event.huaweiPushType)
        assertEquals(mapOf("page" to "home", "isOpenApp" to "true"), event.extras)
        assertEquals("home", PushExtrasUtils.getExtras(app, "page"))
        assertNull(PushExtrasUtils.getExtras(app, "old"))

        // nextStartedActivity is read after destroy(); the started intent must name the launcher
        // and still carry page=home.
        controller.destroy()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(launcher, started.component)
        assertEquals("home", started.getStringExtra("page"))
    }

    @Test
    fun unknownBrandDispatchesNothingAndStaysClosed() {
        // The brand differs from the click test but isOpenApp is the same, and the test expects no
        // event and no started activity.
        val controller = click("samsung", Intent().putExtra("isOpenApp", "true"))
        ShadowLooper.idleMainLooper()
        controller.destroy()
        assertEquals(0, events.size)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun permissionDialogAsksAgainWithTheRequestCode() {
        // The brand does not matter here, because the dialog is built directly rather than reached
        // from intent extras.
        val activity = click("samsung", Intent()).get()
        // The two-argument onCreateDialog that Activity.showDialog(id, args) calls; Robolectric's
        // shadow of showDialog calls the one-argument form, so it is called here as Activity does.
        val args = Bundle().apply {
            // These keys carry the request into the dialog; the positive button is expected to
            // re-request exactly this permission with this code.
            putStringArray("DUIA_KEY_PERMISSIONS", arrayOf("android.permission.CAMERA"))
            putInt("DUIA_KEY_REQUEST_CODE", 7)
        }
        // Passing the primitive int class makes the reflective lookup match onCreateDialog(int,
        // Bundle) rather than an overload with a boxed Integer.
        val dialog = ReflectionHelpers.callInstanceMethod<AlertDialog>(activity, "onCreateDialog",
            ClassParameter.from(Int::class.javaPrimitiveType, 1), ClassParameter.from(Bundle::class.java, args))
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets work posted by the click run before the shadow's last permission request is read.
        ShadowLooper.idleMainLooper()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(7, request.requestCode)
        assertEquals(listOf("android.permission.CAMERA"), request.requestedPermissions.toList())
    }
}
