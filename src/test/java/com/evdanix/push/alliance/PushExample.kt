/*
 * Runs PushAlliance end to end for the brand in -Dbrand and prints what the vendor side holds
 * after each tag step. It then prints what a PushReceiver subclass and a registered AbsPushHandler
 * get of one pass-through message and one click. Each step is followed by settle, which pumps the
 * main looper, starts any service or activity that was launched, and sleeps so worker threads can
 * finish their network calls. vendorTags reads the result from the Xiaomi or Vivo client, from
 * Meizu's preferences, or from the server's tags path for every other brand. The order is fixed:
 * tag steps, then receiver and handler registration, the two deliveries, turnOffPush and destroy.
 */
package com.evdanix.push.alliance

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.dispatcher.AbsPushHandler
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.MeiZuPushEvent
import com.evdanix.push.alliance.event.MiPushEvent
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.VivoPushEvent
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.huawei.hms.push.HmsMessaging
import com.meizu.cloud.pushsdk.PushManager
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.time.Duration

/**
 * The README's push example (not part of the test run): PushAlliance on a device of the brand given
 * by -Dbrand, as a host app uses it, printing the tags the vendor side holds after each step, then
 * what a PushReceiver subclass and a registered AbsPushHandler get of one message and one click.
 * huawei, honor and oppo need the server stand-in at -Dserver (default http://127.0.0.1:8089/).
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lowercased so the when branches in vendorTags and deliver, which compare lowercase names,
     * match any casing given.
     */
    private val brand = System.getProperty("brand", "xiaomi").lowercase()
    /**
     * Used as a prefix: vendorTags appends "tags" directly, so the value must end with a slash.
     */
    private val server = System.getProperty("server", "http://127.0.0.1:8089/")

    /**
     * One override per vendor callback, each printing a label and the payload. Oppo and Huawei
     * clicks arrive as extras maps rather than event objects.
     */
    class Receiver : PushReceiver() {
        override fun onMiPassThroughMessage(context: Context?, event: MiPushEvent) = got("message", event.miPushMessage.content)
        override fun onMiNoticeMessageClicked(context: Context?, event: MiPushEvent) = got("click", event.miPushMessage.content)
        override fun onOppoProcessMessage(context: Context?, event: OppoPushEvent) = got("message", event.dataMessage?.content)
        override fun onOppoNoticeMessageClicked(context: Context?, extras: Map<String, String>?) = got("click", extras)
        override fun onVivoPassThroughMessage(context: Context?, event: VivoPushEvent) = got("message", event.passThroughMsg?.message)
        override fun onVivoNoticeMessageClicked(context: Context?, event: VivoPushEvent) = got("click", event.noticeMsg?.content)
        override fun onMeiZuNoticeMessageArrived(context: Context?, event: MeiZuPushEvent) = got("arrived", event.mzPushMessage.content)
        override fun onMeiZuNoticeMessageClicked(context: Context?, event: MeiZuPushEvent) = got("click", event.mzPushMessage.content)
        override fun onHuaweiMessageReceived(context: Context?, event: HuaweiPushEvent) = got("message", event.extras)
        override fun onHuaweiNoticeMessageClicked(context: Context?, extras: Map<String, String>?) = got("click", extras)
        private fun got(what: String, value: Any?) = println("  PushReceiver got $what: $value")
    }

    /**
     * isDispatch returns true, so the dispatcher hands this handler every event it dispatches.
     */
    private val handler = object : AbsPushHandler() {
        override fun isDispatch() = true
        override fun onPushEvent(event: AbsPushEvent) = println("  AbsPushHandler got ${event.javaClass.simpleName} from ${event.origin.alias}")
    }

    /** Runs the main looper, the services and activities the stand-ins start, and the network. */
    private fun settle() {
        // Thirty rounds give 3 s of looper time (30 × 100 ms) and at least 0.9 s of real sleep.
        // Each round starts at most one pending service and one activity, since each next* call
        // takes a single recorded intent.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Robolectric only records startService, so the service is built from the intent's
            // class and its onStartCommand is run here.
            shadowOf(app).nextStartedService?.let {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
            }
            // A started activity, such as the one a notification click opens, is likewise only
            // recorded until it is created here.
            shadowOf(app).nextStartedActivity?.let {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).create()
            }
            // Real time lets the network threads post their replies before the next round idles
            // the looper.
            Thread.sleep(30)
        }
    }

    /**
     * Sorted so the printed order does not depend on set order. huawei, honor and oppo fall to the
     * else branch and ask the server.
     */
    private fun vendorTags(): String = when (brand) {
        "xiaomi" -> MiPushClient.getAllTopic(app).sorted().toString()
        "vivo" -> PushClient.getInstance(app).topics.sorted().toString()
        "meizu" -> app.getSharedPreferences("meizu_push_stand_in", 0).getStringSet("tags", emptySet())!!.sorted().toString()
        else -> URL(server + "tags").readText().trim()
    }

    /**
     * clicked picks a notification click over a pass-through message. For oppo and the else
     * brands, a click opens PushNoDisplayActivity with the extras page=home; the Boolean each
     * deliver call returns is ignored.
     */
    private fun deliver(clicked: Boolean) {
        when (brand) {
            "xiaomi" -> MiPushClient.sendMessage(app, null, "hello", clicked)
            "vivo" -> PushClient.sendMessage(app, null, "hello", clicked)
            "meizu" -> PushManager.sendMessage(app, null, "hello", clicked)
            "oppo" -> if (clicked) HeytapPushManager.deliverNotificationClick(app, PushNoDisplayActivity::class.java.name, mapOf("page" to "home"))
                else HeytapPushManager.deliverDataMessage(app, DataMessage("hello"))
            else -> if (clicked) HmsMessaging.deliverNotificationClick(app, PushNoDisplayActivity::class.java.name, mapOf("page" to "home"))
                else HmsMessaging.deliverDataMessage(app, mapOf("text" to "hello"))
        }
    }

    @Test
    fun run() {
        // Meta-data for every vendor is given, so any brand finds its keys. The vivo app_id is an
        // Int, which pushAllianceFor stores with putInt; the others are stored as strings.
        val push = pushAllianceFor(brand,
            "com.xiaomi.push.app_id" to "1001", "com.xiaomi.push.app_key" to "xk",
            "com.vivo.push.app_id" to 1001, "com.vivo.push.api_key" to "vk",
            "com.meizu.push.app_id" to "1001", "com.meizu.push.app_key" to "mk",
            "com.huawei.push.oa2_client_id" to "101", "com.huawei.push.oa2_client_secret" to "hw-secret",
            "com.huawei.push.oauth_url" to server, "com.huawei.push.api_url" to server,
            "com.oppo.push.app_key" to "op-key", "com.oppo.push.app_secret" to "op-secret",
            "com.oppo.push.app_master_secret" to "op-master", "com.oppo.push.api_url" to server)
        // Each step depends on the state the last one left. Tags a, b, then removing a leaves b,
        // then +c, d −b leaves c, d, then cleanAllTags leaves none.
        val steps = listOf<Pair<String, () -> Unit>>(
            "init" to { push.init() },
            "turnOnPush" to { push.turnOnPush() },
            "addTags [a, b]" to { push.addTags(setOf("a", "b")) },
            "cleanTags [a]" to { push.cleanTags(setOf("a")) },
            "addAndDelTags +[c, d] -[b]" to { push.addAndDelTags(setOf("c", "d"), setOf("b")) },
            "cleanAllTags" to { push.cleanAllTags() },
            "pausePush" to { push.pausePush() },
            "resumePush" to { push.resumePush() })
        // The adapter is null for a brand PushAlliance has none for, and then null is printed.
        println("brand=$brand adapter=${push.adapter()?.javaClass?.simpleName}")
        for ((name, step) in steps) {
            step()
            // Settling before reading lets asynchronous replies reach the vendor side first.
            settle()
            println("$name -> vendor side holds ${vendorTags()}")
        }
        // The receiver and handler are registered only after the tag steps, so they print only the
        // message and the click.
        app.registerReceiver(Receiver(), IntentFilter(PushAlliance.IN_ACTION_PUSH), Context.RECEIVER_NOT_EXPORTED)
        PushEventDispatcher.instance.register(handler)
        println("pass-through message:")
        deliver(false)
        settle()
        println("notification click:")
        deliver(true)
        settle()
        // Turning push off is followed by one more read of the tags the vendor side holds.
        push.turnOffPush()
        settle()
        println("turnOffPush -> vendor side holds ${vendorTags()}")
        push.destroy()
    }
}
