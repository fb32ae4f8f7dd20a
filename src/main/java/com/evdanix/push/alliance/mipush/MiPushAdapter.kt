/*
 * Connects a generic push adapter to the MiPush client: turning push on registers with appId and
 * appKey and then enables push, and turning it off disables push and then unregisters. Tag
 * requests are acted on only after turnOnPush has set the registered flag. They are queued in
 * pending-add and pending-delete sets. requestAllTags then reconciles these sets against the
 * topics the client reports and issues subscribe or unsubscribe calls for whatever remains.
 * EventBus handlers adjust the sets as registration and topic events arrive, so init must run
 * first: it creates the sets and subscribes this object to events.
 */
package com.evdanix.push.alliance.mipush

import android.content.Context
import android.util.Log

import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.mipush.event.RegisterEvent
import com.evdanix.push.alliance.mipush.event.SubscribeTopicEvent
import com.evdanix.push.alliance.mipush.event.UnRegisterEvent
import com.evdanix.push.alliance.mipush.event.UnSubscribeTopicEvent
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.xiaomi.mipush.sdk.MiPushClient

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.EventBus

class MiPushAdapter(
    var context: Context,
    var appId: String,
    var appKey: String,
) : BasePushAdapter() {
    /**
     * Set true as soon as registerPush is requested, not when registration is confirmed. It gates
     * every tag method and keeps register and unRegister from acting twice.
     */
    private var isRegister: Boolean = false
    /**
     * The three sets are created only in init, so any tag call or event before init throws
     * UninitializedPropertyAccessException. This set holds tags still waiting to be subscribed.
     */
    private lateinit var mNeedAddTags: HashSet<String>
    /**
     * Tags still waiting to be unsubscribed.
     */
    private lateinit var mNeedDelTags: HashSet<String>
    /**
     * Local mirror of the topics known to be subscribed, rebuilt from getAllTopic and updated by
     * the topic event handlers.
     */
    private lateinit var mAddSuccessTags: HashSet<String>

    override fun init() {
        super.init()
        // Without this registration the @Subscribe handlers below never run; destroy removes it
        // again.
        EventBus.getDefault().register(this)
        mNeedAddTags = HashSet()
        mNeedDelTags = HashSet()
        mAddSuccessTags = HashSet()
        Log.d("PushAlliance", "MiPushAdapter init isShould=${shouldInit(context)}")
    }

    override fun destroy() {
        super.destroy()
        Log.d("PushAlliance", "MiPushAdapter destroy")
        EventBus.getDefault().unregister(this)
    }

    override fun isSupport(): Boolean {
        return MiPushClient.shouldUseMIUIPush(context)
    }

    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "MiPushAdapter turnOnPush")
        register()
        MiPushClient.enablePush(context)
    }

    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "MiPushAdapter turnOffPush")
        MiPushClient.disablePush(context)
        unRegister()
    }

    override fun pausePush() {
        super.pausePush()
        Log.d("PushAlliance", "MiPushAdapter pausePush")
        MiPushClient.pausePush(context, null)
    }

    override fun resumePush() {
        super.resumePush()
        Log.d("PushAlliance", "MiPushAdapter resumePush")
        MiPushClient.resumePush(context, null)
    }

    override fun addTags(tags: Set<String>) {
        synchronized(this) {
            super.addTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "MiPushAdapter addTags，start mNeedAddTags=$mNeedAddTags")
                // Removing the tags from the delete queue first means re-adding a tag cancels its
                // pending deletion.
                mNeedDelTags.removeAll(tags)
                mNeedAddTags.addAll(tags)
                Log.d("PushAlliance", "MiPushAdapter addTags，end mNeedAddTags=$mNeedAddTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        synchronized(this) {
            super.addAndDelTags(addTags, delTags)
            if (isRegister) {
                Log.d("PushAlliance", "MiPushAdapter addAndDelTags，start mNeedAddTags=$mNeedAddTags")
                // Each queue drops the other side's tags before taking its own. For example, with
                // add {a,b} and del {c}, calling with addTags {c} and delTags {a} leaves add {b,c}
                // and del {a}.
                mNeedAddTags.removeAll(delTags)
                mNeedAddTags.addAll(addTags)
                Log.d("PushAlliance", "MiPushAdapter addAndDelTags，end mNeedAddTags=$mNeedAddTags")

                Log.d("PushAlliance", "MiPushAdapter addAndDelTags，start mNeedDelTags=$mNeedDelTags")
                mNeedDelTags.removeAll(addTags)
                mNeedDelTags.addAll(delTags)
                Log.d("PushAlliance", "MiPushAdapter addAndDelTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    override fun cleanTags(tags: Set<String>) {
        synchronized(this) {
            super.cleanTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "MiPushAdapter cleanTags，start mNeedDelTags=$mNeedDelTags")
                mNeedAddTags.removeAll(tags)
                mNeedDelTags.addAll(tags)
                Log.d("PushAlliance", "MiPushAdapter cleanTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    override fun cleanAllTags() {
        synchronized(this) {
            super.cleanAllTags()
            if (isRegister) {
                Log.d("PushAlliance", "MiPushAdapter cleanAllTags")
                // The true flag makes requestAllTags replace both queues with the full topic list
                // read from the client, so every current topic is queued for unsubscription.
                requestAllTags(true)
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Each tag gets its own call with a null category. The queues shrink only when the matching
     * topic event reaches the handlers below, not here.
     */
    private fun callTags(tags: Set<String>, isSubscribe: Boolean) {
        Log.e("PushAlliance", "MiPushAdapter callTags state=${if (isSubscribe) "订阅标签" else "取消标签"}")
        tags.forEach {
            if (isSubscribe) {
                MiPushClient.subscribe(context, it, null)
            } else {
                MiPushClient.unsubscribe(context, it, null)
            }
        }
    }

    /**
     * Once registration is reported, any tags queued so far are reconciled and sent.
     */
    @Subscribe
    fun onRegisterEvent(event: RegisterEvent) {
        requestAllTags()
    }

    /**
     * The order matters: read the current topics, optionally replace the queues, prune them
     * against those topics, and only then issue calls for what is left. Both queues are sent in
     * the same pass.
     */
    private fun requestAllTags(isDelAllTags: Boolean = false) {
        Log.e("PushAlliance", "MiPushAdapter 开始获取服务器中已添加的标签！")
        val tags = MiPushClient.getAllTopic(context)
        if (isDelAllTags) {
            delAllTags(tags)
        }
        syncTags(tags)
        if (mNeedAddTags.isNotEmpty()) {
            callTags(mNeedAddTags, true)
        }
        if (mNeedDelTags.isNotEmpty()) {
            callTags(mNeedDelTags, false)
        }
    }

    private fun delAllTags(tags: List<String>) {
        mNeedDelTags.clear()
        mNeedAddTags.clear()
        if (tags.isNotEmpty()) {
            mNeedDelTags.addAll(tags)
        }
    }

    /**
     * Replaces the mirror with the client's topic list. It then removes from mNeedAddTags, and
     * twice from mNeedDelTags, whatever FilterTagUtils returns for the mirror or the other queue.
     */
    private fun syncTags(successTags: List<String>) {
        Log.e("PushAlliance", "MiPushAdapter start successTags=$mAddSuccessTags")
        mAddSuccessTags.clear()
        if (successTags.isNotEmpty()) {
            mAddSuccessTags.addAll(successTags)
        }
        Log.e("PushAlliance", "MiPushAdapter end successTags=$mAddSuccessTags")

        Log.e("PushAlliance", "MiPushAdapter start needAddTags=$mNeedAddTags")
        FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags).let {
            mNeedAddTags.removeAll(it)
        }
        Log.e("PushAlliance", "MiPushAdapter end needAddTags=$mNeedAddTags")

        Log.e("PushAlliance", "MiPushAdapter start1 needDelTags=$mNeedDelTags")
        FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags).let {
            mNeedDelTags.removeAll(it)
        }
        Log.e("PushAlliance", "MiPushAdapter end1 needDelTags=$mNeedDelTags")

        Log.e("PushAlliance", "MiPushAdapter start2 needDelTags=$mNeedDelTags")
        // This last step compares the delete queue against the add queue as it stands after the
        // first pruning, so the order of these three steps changes the result.
        FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags).let {
            mNeedDelTags.removeAll(it)
        }
        Log.e("PushAlliance", "MiPushAdapter end2 needDelTags=$mNeedDelTags")
    }

    @Subscribe
    fun onSubscribeTopicEvent(event: SubscribeTopicEvent) {
        Log.e("PushAlliance", "MiPushAdapter SubTopic start successTags=$mAddSuccessTags")
        // A confirmed subscription moves the tag from pending to known.
        mAddSuccessTags.add(event.tag)
        mNeedAddTags.remove(event.tag)
        Log.e("PushAlliance", "MiPushAdapter SubTopic end successTags=$mAddSuccessTags")
    }

    @Subscribe
    fun onUnSubscribeTopicEvent(event: UnSubscribeTopicEvent) {
        Log.e("PushAlliance", "MiPushAdapter UnSubTopic start successTags=$mAddSuccessTags")
        // A confirmed unsubscription removes the tag from both the mirror and the delete queue.
        mAddSuccessTags.remove(event.tag)
        mNeedDelTags.remove(event.tag)
        Log.e("PushAlliance", "MiPushAdapter UnSubTopic end successTags=$mAddSuccessTags")
    }

    @Subscribe
    fun onUnRegisterEvent(event: UnRegisterEvent) {
        Log.d("PushAlliance", "MiPushAdapter onUnRegisterEvent 重新再同步一次！")
        // All three sets are cleared because earlier subscription state no longer applies. The
        // topics are then read again from the client.
        mNeedAddTags.clear()
        mNeedDelTags.clear()
        mAddSuccessTags.clear()
        requestAllTags()
    }

    private fun register() {
        // regId is read only for the log line.
        val regId = MiPushClient.getRegId(context)
        Log.d("PushAlliance", "MiPushAdapter register appId=$appId,isRegister=$isRegister,regId=$regId")
        // An early return here keeps repeated turnOnPush calls from calling registerPush again.
        if (isRegister) return
        isRegister = true
        MiPushClient.registerPush(context, appId, appKey)
    }

    private fun unRegister() {
        val regId = MiPushClient.getRegId(context)
        Log.d("PushAlliance", "MiPushAdapter unRegister isRegister=$isRegister,regId=$regId")
        if (!isRegister) return
        isRegister = false
        MiPushClient.unregisterPush(context)
        // The handler is called directly with the regId read before unregistering, so the local
        // tag state is reset at once.
        onUnRegisterEvent(UnRegisterEvent(regId))
    }
}
