/*
 * Checks that PushEventDispatcher sends one event two ways. It goes as a broadcast on
 * PushAlliance.IN_ACTION_PUSH, which a PushReceiver subclass turns into vendor callbacks, and to
 * registered AbsPushHandlers, but only those whose isDispatch returns true. The dispatcher is a
 * shared singleton, so both handlers are unregistered before the test ends.
 */
package com.evdanix.push.alliance

import android.content.Context
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import com.evdanix.push.alliance.dispatcher.AbsPushEvent
import com.evdanix.push.alliance.dispatcher.AbsPushHandler
import com.evdanix.push.alliance.dispatcher.PushEventDispatcher
import com.evdanix.push.alliance.event.OppoPushEvent
import com.evdanix.push.alliance.event.OppoPushType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PushEventDispatcherTest {

    class Receiver : PushReceiver() {
        val clicks = mutableListOf<Map<String, String>?>()
        override fun onOppoNoticeMessageClicked(context: Context?, extras: Map<String, String>?) {
            clicks.add(extras)
        }
    }

    /**
     * Records every event it gets; the constructor flag is what isDispatch answers.
     */
    class Handler(private val dispatch: Boolean) : AbsPushHandler() {
        val events = mutableListOf<AbsPushEvent>()
        override fun isDispatch() = dispatch
        override fun onPushEvent(event: AbsPushEvent) {
            events.add(event)
        }
    }

    /**
     * Leaves isDispatch at AbsPushHandler's default; the assertion below expects the dispatcher to
     * give it no event.
     */
    class Refusing : AbsPushHandler() {
        var count = 0
        override fun onPushEvent(event: AbsPushEvent) {
            count++
        }
    }

    @Test
    fun eventReachesReceiverAndDispatchingHandlersOnly() {
        val context = RuntimeEnvironment.getApplication()
        val receiver = Receiver()
        // The receiver is registered on the application for the push action, so the dispatched
        // broadcast reaches its Oppo click callback.
        context.registerReceiver(receiver, IntentFilter(PushAlliance.IN_ACTION_PUSH), Context.RECEIVER_NOT_EXPORTED)
        val handler = Handler(true)
        val refusing = Refusing()
        PushEventDispatcher.instance.register(handler)
        PushEventDispatcher.instance.register(refusing)

        PushEventDispatcher.instance.dispatchPushEvent(context,
            OppoPushEvent(Origin.OPPO, OppoPushType.OP_NOTICE_CLICKED, null, mapOf("page" to "home")))
        // Broadcast delivery runs on the main looper, so it must be idled before the receiver's
        // list is checked.
        ShadowLooper.idleMainLooper()

        assertEquals(listOf(mapOf("page" to "home")), receiver.clicks)
        assertEquals(1, handler.events.size)
        assertEquals(0, refusing.count)

        PushEventDispatcher.instance.unRegister(handler)
        // After the handler is unregistered, this pass-through event with a null context adds
        // nothing to the handler's events or the receiver's clicks.
        PushEventDispatcher.instance.dispatchPushEvent(null,
            OppoPushEvent(Origin.OPPO, OppoPushType.OP_PASS_THROUGH, null, null))
        ShadowLooper.idleMainLooper()
        assertEquals(1, handler.events.size)
        assertTrue(receiver.clicks.size == 1)
        PushEventDispatcher.instance.unRegister(refusing)
    }
}
