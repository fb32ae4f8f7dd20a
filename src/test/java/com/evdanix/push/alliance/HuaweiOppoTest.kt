package com.evdanix.push.alliance

import android.app.Service
import android.os.Handler
import android.os.Looper
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.HuaweiPushEvent
import com.evdanix.push.alliance.event.HuaweiPushType
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import com.evdanix.push.alliance.huawei.event.PushTokenEvent
import com.evdanix.push.alliance.huawei.utils.HwSpUtils
import com.evdanix.push.alliance.oppo.utils.OppoSpUtils
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.mode.DataMessage
import com.huawei.hms.push.HmsMessaging
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.PushServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HuaweiOppoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PushServer(0, "101", "hw-secret", "op-key", "op-secret", "op-master").start()
    private val url = "http://127.0.0.1:${server.port()}/"
    private var push: PushAlliance? = null

    @After
    fun tearDown() {
        push?.destroy()
        server.stop()
    }

    private fun huawei() = pushAllianceFor("huawei", "com.huawei.push.oa2_client_id" to "101",
        "com.huawei.push.oa2_client_secret" to "hw-secret", "com.huawei.push.oauth_url" to url,
        "com.huawei.push.api_url" to url).also { push = it; it.init(); it.turnOnPush() }

    private fun oppo(turnOn: Boolean = true) = pushAllianceFor("oppo", "com.oppo.push.app_key" to "op-key",
        "com.oppo.push.app_secret" to "op-secret", "com.oppo.push.app_master_secret" to "op-master",
        "com.oppo.push.api_url" to url).also { push = it; it.init(); if (turnOn) it.turnOnPush() }

    /** Runs the main looper (and its clock) and the services the SDK stand-ins start until [done]. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(app).nextStartedService?.let {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
            }
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < end)
        assertTrue("timed out", done())
    }

    /** The server holds [tags] and the adapter's request guard is released. */
    private fun waitForTags(tags: Set<String>) {
        val huawei = push!!.adapter() is com.evdanix.push.alliance.huawei.HuaweiAdapter
        waitFor {
            (if (huawei) server.huaweiTopics() else server.oppoTags()).values.singleOrNull() == tags &&
                !ReflectionHelpers.getField<Boolean>(push!!.adapter(), if (huawei) "isGetAllTags" else "isGetTags")
        }
    }

    @Test
    fun huaweiTagsAndPassThrough() {
        val push = huawei()
        push.addTags(setOf("a", "b")) // kept until the push token arrives
        waitForTags(setOf("a", "b"))
        push.cleanTags(setOf("a"))
        waitForTags(setOf("b"))
        push.addAndDelTags(setOf("c"), setOf("b"))
        waitForTags(setOf("c"))
        push.addTags(setOf("d"))
        push.cleanAllTags() // while d's request runs: it clears everything, d too
        waitForTags(emptySet())

        val handler = PushEventDispatcherTest.Handler(true)
        PushEventDispatcher.instance.register(handler)
        HmsMessaging.deliverDataMessage(app, mapOf("k" to "v"))
        waitFor { handler.events.isNotEmpty() }
        PushEventDispatcher.instance.unRegister(handler)
        val event = handler.events.single() as HuaweiPushEvent
        assertEquals(HuaweiPushType.OP_PASS_THROUGH, event.huaweiPushType)
        assertEquals(mapOf("k" to "v"), event.extras)
    }

    @Test
    fun oppoTagsPassThroughAndTurnOff() {
        val push = oppo()
        push.addTags(setOf("a", "b")) // kept until registered
        waitForTags(setOf("a", "b"))
        push.cleanTags(setOf("a"))
        waitForTags(setOf("b"))
        push.addAndDelTags(setOf("c", "d"), setOf("b"))
        waitForTags(setOf("c", "d"))
        push.cleanTags(setOf("c"))
        val end = System.currentTimeMillis() + 30_000 // until c is unsubscribed and the reply waits on the main thread
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        push.cleanTags(setOf("d")) // waits for the next sync
        waitFor { !ReflectionHelpers.getField<Boolean>(push.adapter(), "isGetTags") }
        push.addTags(setOf("e"))
        waitForTags(setOf("e"))
        push.cleanAllTags()
        waitForTags(emptySet())

        val handler = PushEventDispatcherTest.Handler(true)
        PushEventDispatcher.instance.register(handler)
        HeytapPushManager.deliverDataMessage(app, DataMessage("hi"))
        waitFor { handler.events.isNotEmpty() }
        PushEventDispatcher.instance.unRegister(handler)
        val event = handler.events.single() as OppoPushEvent
        assertEquals(OppoPushType.OP_PASS_THROUGH, event.oppoPushType)
        assertEquals("hi", event.dataMessage!!.content)

        push.turnOffPush()
        waitFor { server.oppoTags().isEmpty() && HeytapPushManager.getRegisterID() == null }
    }

    @Test
    fun huaweiClearsARefusedTokenAndReleasesItsGuard() {
        val push = huawei()
        push.addTags(setOf("a"))
        waitForTags(setOf("a"))
        server.expireTokens()
        push.addTags(setOf("b")) // HTTP 401
        waitFor { HwSpUtils.getToken(app) == null }
        push.addTags(setOf("c")) // a new token
        waitForTags(setOf("a", "b", "c"))

        val pushToken = server.huaweiTopics().keys.single()
        EventBus.getDefault().post(PushTokenEvent("unknown")) // code 80300007
        waitFor { HwSpUtils.getToken(app) == null }
        EventBus.getDefault().post(PushTokenEvent(pushToken))
        push.addTags(setOf("d"))
        waitForTags(setOf("a", "b", "c", "d"))
    }

    @Test
    fun oppoClearsARefusedTokenAndReleasesItsGuard() {
        val push = oppo()
        push.addTags(setOf("a"))
        waitForTags(setOf("a"))
        server.expireTokens()
        push.addTags(setOf("b")) // code 11
        waitFor { OppoSpUtils.getToken(app) == null }
        push.addTags(setOf("c"))
        waitForTags(setOf("a", "b", "c"))
    }

    @Test
    fun oppoRegistersAgainAfterAFailedRegistration() {
        val push = oppo(turnOn = false)
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        meta.putString("com.oppo.push.api_url", "http://127.0.0.1:1/") // the push service can't be reached
        push.turnOnPush()
        waitFor { !ReflectionHelpers.getField<Boolean>(push.adapter(), "isRegister") }
        meta.putString("com.oppo.push.api_url", url)
        push.turnOnPush()
        push.addTags(setOf("a"))
        waitForTags(setOf("a"))
    }

    @Test
    fun huaweiHandlerRunsOnlyTheLastOfCloseCalls() {
        val type = Class.forName("com.evdanix.push.alliance.huawei.HuaweiAdapter\$HuaweiHandler")
        val handler = type.declaredConstructors.single().apply { isAccessible = true }
            .newInstance(app, HashSet<String>(), HashSet<String>(), HashSet<String>()) as Handler
        val sendAddTags = type.getDeclaredMethod("sendAddTags").apply { isAccessible = true }
        val looper = shadowOf(Looper.getMainLooper())
        repeat(3) { // at 0, 200 and 400 ms
            sendAddTags.invoke(handler)
            looper.idleFor(Duration.ofMillis(200))
        }
        assertFalse(handler.hasMessages(2)) // 600 ms: the add pass has not run yet
        looper.idleFor(Duration.ofMillis(300))
        assertFalse(handler.hasMessages(1))
        assertTrue(handler.hasMessages(2)) // 900 ms: it ran and queued the delete pass
    }
}
