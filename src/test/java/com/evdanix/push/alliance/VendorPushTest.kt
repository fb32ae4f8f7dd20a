package com.evdanix.push.alliance

import android.os.Looper
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.dispatcher.AbsPushHandler
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.MeiZuPushEvent
import com.evdanix.push.alliance.event.MiPushEvent
import com.evdanix.push.alliance.event.VivoPushEvent
import com.evdanix.push.alliance.meizu.MeiZuPushAdapter
import com.meizu.cloud.pushsdk.PushManager
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Xiaomi, Vivo and Meizu through PushAlliance, against the SDK stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class VendorPushTest {

    private val app = RuntimeEnvironment.getApplication()
    private var push: PushAlliance? = null

    class Handler : AbsPushHandler() {
        val events = mutableListOf<AbsPushEvent>()
        override fun isDispatch() = true
        override fun onPushEvent(event: AbsPushEvent) {
            events.add(event)
        }
    }

    @After
    fun tearDown() {
        push?.destroy()
    }

    private fun idle(ms: Long = 5000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun on(brand: String, vararg metaData: Pair<String, Any>) =
        pushAllianceFor(brand, *metaData).also { push = it; it.init(); it.turnOnPush(); idle() }

    /** init is done; runs the tag jobs, giving the tags the vendor side holds after each. */
    private fun tagJobs(p: PushAlliance, held: () -> Set<String>): List<Set<String>> {
        val states = mutableListOf<Set<String>>()
        p.addTags(setOf("a", "b")); idle(); states.add(held())
        p.cleanTags(setOf("a")); idle(); states.add(held())
        p.addAndDelTags(setOf("c", "d"), setOf("b")); idle(); states.add(held())
        p.cleanAllTags(); idle(); states.add(held())
        return states
    }

    private val expected = listOf(setOf("a", "b"), setOf("b"), setOf("c", "d"), emptySet())

    /** A pass-through message, then a notification click, as the app's handler gets them. */
    private fun delivered(send: (clicked: Boolean) -> Boolean): List<AbsPushEvent> {
        val handler = Handler()
        PushEventDispatcher.instance.register(handler)
        assertTrue(send(false))
        idle()
        assertTrue(send(true))
        idle()
        PushEventDispatcher.instance.unRegister(handler)
        return handler.events
    }

    private fun meizuTags() =
        app.getSharedPreferences("meizu_push_stand_in", 0).getStringSet("tags", emptySet())!!.toSet()

    @Test
    fun xiaomiJobs() {
        val p = on("Xiaomi", "com.xiaomi.push.app_id" to "duia-1001", "com.xiaomi.push.app_key" to "duia-k")
        assertTrue(MiPushClient.getRegId(app)!!.startsWith("1001:"))
        assertEquals(expected, tagJobs(p) { MiPushClient.getAllTopic(app).toSet() })
        val events = delivered { MiPushClient.sendMessage(app, null, "hi", it) }.map { it as MiPushEvent }
        assertEquals(listOf("MI_PASS_THROUGH", "MI_NOTICE_CLICKED"), events.map { it.miPushType.name })
        assertEquals("hi", events[0].miPushMessage.content)
    }

    @Test
    fun xiaomiWithoutKeysIsRefusedAndHoldsNoTags() {
        val p = on("Xiaomi")
        assertNull(MiPushClient.getRegId(app))
        p.addTags(setOf("a")); idle()
        assertEquals(emptyList<String>(), MiPushClient.getAllTopic(app))
    }

    @Test
    fun vivoJobs() {
        val p = on("vivo", "com.vivo.push.app_id" to 1001, "com.vivo.push.api_key" to "k")
        assertNotNull(PushClient.getInstance(app).regId)
        assertEquals(expected, tagJobs(p) { PushClient.getInstance(app).topics.toSet() })
        val events = delivered { PushClient.sendMessage(app, null, "hi", it) }.map { it as VivoPushEvent }
        assertEquals("hi", events[0].passThroughMsg!!.message)
        assertEquals("hi", events[1].noticeMsg!!.content)
    }

    @Test
    fun meizuJobs() {
        val p = on("meizu", "com.meizu.push.app_id" to "duia-1001", "com.meizu.push.app_key" to "duia-k")
        assertTrue(PushManager.getPushId(app)!!.startsWith("1001:"))
        assertEquals(expected, tagJobs(p) { meizuTags() })
        val events = delivered { PushManager.sendMessage(app, null, "hi", it) }.map { it as MeiZuPushEvent }
        assertEquals(listOf("MZ_NOTICE_ARRIVED", "MZ_NOTICE_CLICKED"), events.map { it.meiZuPushType.name })
    }

    /** A round runs check, then subscribe, then unsubscribe, each step 500 ms after the last reply. */
    @Test
    fun meizuStepsCheckThenAddThenDelete() {
        val p = on("meizu", "com.meizu.push.app_id" to "1", "com.meizu.push.app_key" to "k")
        p.addTags(setOf("a")); idle()
        p.addAndDelTags(setOf("c"), setOf("a"))
        idle(0); assertEquals(setOf("a"), meizuTags())
        idle(500); assertEquals(setOf("a", "c"), meizuTags())
        idle(500); assertEquals(setOf("c"), meizuTags())

        val looper = shadowOf(Looper.getMainLooper())
        p.addTags(setOf("d")); idle(0)
        looper.runOneTask() // d's subscribe is sent, its reply not yet handled
        p.addTags(setOf("e")); idle() // e waits for the next round
        p.cleanTags(setOf("c")); idle()
        assertEquals(setOf("d", "e"), meizuTags())
        p.cleanTags(setOf("d")); idle(0)
        looper.runOneTask() // d's unsubscribe is sent
        p.cleanAllTags(); idle()
        assertEquals(emptySet<String>(), meizuTags())
    }

    /** A refused registration can be tried again; turning push off ends a round whose step is still scheduled. */
    @Test
    fun meizuRegistersAgainAfterARefusalAndATurnOff() {
        val p = on("meizu") // no keys: refused
        assertNull(PushManager.getPushId(app))
        (p.adapter() as MeiZuPushAdapter).apply { appId = "1"; appKey = "k" }
        p.turnOnPush(); idle()
        assertNotNull(PushManager.getPushId(app))
        p.addTags(setOf("a")); idle(0) // the check's reply schedules the subscribe step
        p.turnOffPush(); idle()
        p.turnOnPush(); idle()
        p.addTags(setOf("b")); idle()
        assertEquals(setOf("b"), meizuTags())
    }

    /** One tag a request, adds before deletes; a refused request is sent again until it is done. */
    @Test
    fun vivoOneTagAtATimeAddsFirstAndRetries() {
        val p = on("vivo", "com.vivo.push.app_id" to 1, "com.vivo.push.api_key" to "k")
        val client = PushClient.getInstance(app)
        p.addTags(setOf("a")); idle()
        p.addAndDelTags(setOf("c", "d"), setOf("a"))
        idle(0); assertEquals(setOf("a", "c"), client.topics.toSet())
        idle(500); assertEquals(setOf("a", "c", "d"), client.topics.toSet())
        idle(500); assertEquals(setOf("c", "d"), client.topics.toSet())

        client.turnOffPush(null) // the vendor side refuses topic requests while push is off
        p.addTags(setOf("e")); idle(2000)
        assertEquals(setOf("c", "d"), client.topics.toSet())
        client.turnOnPush(null); idle(600)
        assertEquals(setOf("c", "d", "e"), client.topics.toSet())

        client.turnOffPush(null)
        p.addTags(setOf("f")); idle(9000) // refused 16 times: f leaves the queue, the tags behind it go on
        client.turnOnPush(null); idle(600)
        assertEquals(setOf("c", "d", "e"), client.topics.toSet())
        p.addTags(setOf("g")); idle() // the next sync sends f again
        assertEquals(setOf("c", "d", "e", "f", "g"), client.topics.toSet())
    }

    /** The queue follows the latest call: a clean-all, a removal or a turn-off drops the adds queued before it. */
    @Test
    fun vivoQueueFollowsTheLatestCall() {
        val p = on("vivo", "com.vivo.push.app_id" to 1, "com.vivo.push.api_key" to "k")
        val client = PushClient.getInstance(app)
        p.addTags(setOf("a")); idle()
        p.addTags(setOf("b", "c")); p.cleanAllTags(); idle()
        assertEquals(emptySet<String>(), client.topics.toSet())
        p.addTags(setOf("d")); p.cleanTags(setOf("d")); idle()
        assertEquals(emptySet<String>(), client.topics.toSet())
        p.addTags(setOf("e")); p.turnOffPush(); idle()
        p.turnOnPush(); idle()
        assertEquals(emptySet<String>(), client.topics.toSet())
    }
}
