/*
 * Keeps push registration and tag subscriptions in step with the Meizu push SDK for a generic push
 * adapter. Turning push on or off registers or unregisters, while pause and resume only flip the
 * SDK switch for the current push id. Tag calls queue into shared pending add and delete sets, and
 * requestAllTags then asks the SDK for the tags already on the server. The SDK's replies arrive as
 * EventBus events, and onSubTagsStatusEvent reconciles the pending sets against the server list
 * before scheduling an add step and then a delete step through MeiZuHandler. Each step's reply
 * comes back through the same event, so a round ends only when both sets are empty; init must run
 * first, since it creates the sets and the handler.
 */
package com.evdanix.push.alliance.meizu

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.meizu.event.RegisterStatusEvent
import com.evdanix.push.alliance.meizu.event.SubTagsStatusEvent
import com.evdanix.push.alliance.meizu.event.UnRegisterStatusEvent
import com.evdanix.push.alliance.meizu.utils.MeZuSpUtils
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.vivo.push.util.VivoPushException

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.EventBus

/**
 * appId and appKey are passed unchanged to every PushManager call, both here and in MeiZuHandler.
 */
class MeiZuPushAdapter(
    var context: Context,
    var appId: String,
    var appKey: String
) : BasePushAdapter() {

    /**
     * 是否已调用注册
     */
    private var isRegister = false
    /**
     * 需要添加的标签
     */
    private lateinit var mNeedAddTags: HashSet<String>
    /**
     * 需要删除的标签
     */
    private lateinit var mNeedDelTags: HashSet<String>
    /**
     * 延时处理标签修改
     */
    private lateinit var mHandler: MeiZuHandler
    /**
     * 是否正在获取服务器中的标签
     */
    private var isGetTags = false
    /**
     * 服务器中已添加成功的标签
     */
    private lateinit var mAddSuccessTags: HashSet<String>
    /**
     * 是否需要删除服务器中的全部标签
     */
    private var isDelAllTags = false

    /**
     * Must run before any tag or event method, because they all read the lateinit sets and the
     * handler created here.
     */
    @Throws(VivoPushException::class)
    override fun init() {
        super.init()
        Log.d("PushAlliance", "MeiZuPushAdapter init")
        // Paired with EventBus unregister in destroy().
        EventBus.getDefault().register(this@MeiZuPushAdapter)
        mNeedAddTags = HashSet()
        mNeedDelTags = HashSet()
        mAddSuccessTags = HashSet()
        // The handler receives the same set instances, not copies, so tags queued during a step's
        // delay are seen when the step fires.
        mHandler = MeiZuHandler(
            context,
            appId,
            appKey,
            mNeedAddTags,
            mNeedDelTags
        )
    }

    override fun isSupport(): Boolean {
        return true
    }

    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "MeiZuPushAdapter turnOnPush")
        register()
    }

    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "MeiZuPushAdapter turnOffPush")
        unRegister()
    }


    /**
     * Uses the push id the SDK already holds and does not register; 0 is passed as the switch type
     * and true turns push on.
     */
    override fun resumePush() {
        super.resumePush()
        Log.d("PushAlliance", "MeiZuPushAdapter resumePush")
        val pushId = PushManager.getPushId(context)
        PushManager.switchPush(context, appId, appKey, pushId, 0, true)
    }

    /**
     * Leaves isRegister untouched, so tag calls keep queuing while push is paused.
     */
    override fun pausePush() {
        super.pausePush()
        Log.d("PushAlliance", "MeiZuPushAdapter pausePush")
        val pushId = PushManager.getPushId(context)
        PushManager.switchPush(context, appId, appKey, pushId, 0, false)
    }

    /**
     * Once unregistered from EventBus, no register, unregister or tag replies reach this adapter.
     */
    override fun destroy() {
        super.destroy()
        Log.d("PushAlliance", "MeiZuPushAdapter destroy")
        EventBus.getDefault().unregister(this@MeiZuPushAdapter)
    }


    /**
     * 注册
     */
    private fun register() {
        // The push id is read only for the log line.
        val pushId = PushManager.getPushId(context)
        Log.d("PushAlliance", "MeiZuPushAdapter register，isRegister=$isRegister,PushId=$pushId")
        // isRegister is set when the request is sent, not when the status event arrives; a refused
        // registration clears it again, so turnOnPush can retry.
        if (isRegister) return
        isRegister = true
        PushManager.register(context, appId, appKey)
    }

    /**
     * 取消注册
     */
    private fun unRegister() {
        val pushId = PushManager.getPushId(context)
        Log.d("PushAlliance", "MeiZuPushAdapter unRegister，isRegister=$isRegister,PushId=$pushId")
        // A second turnOffPush is a no-op. The flag drops before the reply arrives, so tag calls
        // are refused from this point on.
        if (isRegister.not()) return
        isRegister = false
        PushManager.unRegister(context, appId, appKey)
    }

    @Subscribe
    fun onRegisterStatusEvent(event: RegisterStatusEvent) {
        val registerStatus = event.registerStatus
        Log.d("PushAlliance", "MeiZuPushAdapter onRegisterStatusEvent status=$registerStatus")
        val pushId = registerStatus.pushId
        // Only code "200" switches push on and starts a tag sync; other codes only allow a new
        // register call.
        if ("200" == registerStatus.code) {
            // The tag round started here picks up tags queued after register() sent its request,
            // because requestAllTags returned early then on an empty push id.
            MeZuSpUtils.savePushIdExpireTime(context, registerStatus.expireTime)
            PushManager.switchPush(context, appId, appKey, pushId, 0, true)
            requestAllTags()
        } else {
            isRegister = false
        }
    }

    /**
     * Starts a reconciliation round. isGetTags allows only one round at a time, and it is cleared
     * only when onSubTagsStatusEvent finds nothing left to send.
     */
    private fun requestAllTags() {
        val pushId = PushManager.getPushId(context)
        Log.d("PushAlliance", "MeiZuPushAdapter requestAllTags PushId=$pushId")
        if (TextUtils.isEmpty(pushId)) {
            return
        }

        if (isGetTags) {
            Log.e("PushAlliance", "MeiZuPushAdapter 正在获取服务器中的标签！")
            return
        }
        Log.e("PushAlliance", "MeiZuPushAdapter 开始获取服务器中已添加的标签！")
        isGetTags = true
        // State 0 marks the next tag reply as the initial server list rather than the reply to an
        // add or delete step.
        mHandler.resetState()
        PushManager.checkSubScribeTags(context, appId, appKey, pushId)
    }

    @Subscribe
    fun onUnRegisterStatusEvent(event: UnRegisterStatusEvent) {
        val unRegisterStatus = event.unRegisterStatus
        Log.d("PushAlliance", "MeiZuPushAdapter onUnRegisterStatusEvent status=$unRegisterStatus")
        if (unRegisterStatus.isUnRegisterSuccess) {
            Log.d("PushAlliance", "MeiZuPushAdapter onUnRegisterStatusEvent success！pushId=" + PushManager.getPushId(context))
            Log.d("PushAlliance", "MeiZuPushAdapter 重新再同步一次！")
            // Pending work, a scheduled step and the server cache are cleared before syncing again.
            // requestAllTags returns at once if the SDK reports an empty push id.
            mHandler.removeCallbacksAndMessages(null)
            // Clearing isGetTags first lets the requestAllTags below start a round even if one was
            // in flight.
            isGetTags = false
            mNeedAddTags.clear()
            mNeedDelTags.clear()
            mAddSuccessTags.clear()
            requestAllTags()
        }

    }

    @Subscribe
    fun onSubTagsStatusEvent(event: SubTagsStatusEvent) {
        val subTagsStatus = event.subTagsStatus
        Log.d("PushAlliance", "MeiZuPushAdapter onSubTagsStatusEvent status=$subTagsStatus")
        // With cleanAllTags pending, the reply's server list replaces both pending sets, so every
        // tag currently on the server is queued for deletion. The flag is used up by this one
        // event.
        if (isDelAllTags) {
            delAllTags(subTagsStatus.tagList)
            isDelAllTags = false
        }

        // Runs on every tag reply, including step replies, so the pending sets are re-checked
        // against the server's current list each time.
        syncTags(subTagsStatus.tagList)


        val state = mHandler.state
        Log.d("PushAlliance", "MeiZuPushAdapter onSubTagsStatusEvent state=$state")
        // 0：刚获取完服务器标签；1：添加标签完成；2：删除标签完成
        when (state) {
            // Adds go before deletes. When neither set holds work, the round ends and a later tag
            // call can start a new one.
            0 -> {
                if (mNeedAddTags.isNotEmpty()) {
                    mHandler.sendAddTags()
                } else {
                    if (mNeedDelTags.isNotEmpty()) {
                        mHandler.sendDelTags()
                    } else {
                        isGetTags = false
                        mHandler.resetState()
                    }
                }
            }
            MeiZuHandler.TAGS_ADD -> {
                // The add step counts as done once its reply arrives, whatever the reply's list
                // holds. Tags queued after it was sent wait for the next round.
                mNeedAddTags.removeAll(mHandler.sentTags)
                if (mNeedDelTags.isNotEmpty()) {
                    mHandler.sendDelTags()
                } else {
                    isGetTags = false
                    mHandler.resetState()
                }
            }
            MeiZuHandler.TAGS_DEL -> {
                // Deletions still pending were asked for during this step (a clean-all or removal).
                mNeedDelTags.removeAll(mHandler.sentTags)
                // The delete step repeats until a reply leaves no pending deletes.
                if (mNeedDelTags.isNotEmpty()) {
                    mHandler.sendDelTags()
                } else {
                    isGetTags = false
                    mHandler.resetState()
                }
            }
        }

    }

    private fun syncTags(tagList: MutableList<SubTagsStatus.Tag>) {
        Log.e("PushAlliance", "MeiZuPushAdapter start successTags=$mAddSuccessTags")
        // The server cache is rebuilt from each reply rather than accumulated, so an empty reply
        // clears it.
        mAddSuccessTags.clear()
        if (tagList.isNotEmpty()) {
            tagList.forEach {
                mAddSuccessTags.add(it.tagName)
            }
        }
        Log.e("PushAlliance", "MeiZuPushAdapter end successTags=$mAddSuccessTags")

        Log.e("PushAlliance", "MeiZuPushAdapter start needAddTags=$mNeedAddTags")
        // The server cache is rebuilt first because the next two steps compare against it. The
        // last step compares pending deletes with pending adds only after the adds have been
        // trimmed.
        val filterAddTags1 = FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags)
        mNeedAddTags.removeAll(filterAddTags1)
        Log.e("PushAlliance", "MeiZuPushAdapter end needAddTags=$mNeedAddTags")


        Log.e("PushAlliance", "MeiZuPushAdapter start1 needDelTags=$mNeedDelTags")
        val filterDelTags1 = FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags)
        mNeedDelTags.removeAll(filterDelTags1)
        Log.e("PushAlliance", "MeiZuPushAdapter end1 needDelTags=$mNeedDelTags")


        Log.e("PushAlliance", "MeiZuPushAdapter start2 needDelTags=$mNeedDelTags")
        val filterDelTags2 = FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags)
        mNeedDelTags.removeAll(filterDelTags2)
        Log.e("PushAlliance", "MeiZuPushAdapter end2 needDelTags=$mNeedDelTags")
    }

    /**
     * Tags are taken out of pending deletes before being added. For example, del={a} and
     * addTags({a,b}) gives add={a,b} and del={}.
     */
    override fun addTags(tags: Set<String>) {
        synchronized(this) {
            super.addTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "MeiZuPushAdapter addTags，start mNeedAddTags=$mNeedAddTags")
                mNeedDelTags.removeAll(tags)
                mNeedAddTags.addAll(tags)
                Log.d("PushAlliance", "MeiZuPushAdapter addTags，end mNeedAddTags=$mNeedAddTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * For example, with add={a}, addAndDelTags({b},{a}) gives add={b} and del={a}. A tag named in
     * both arguments ends up in both sets, which the last step of syncTags then compares.
     */
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        synchronized(this) {
            super.addAndDelTags(addTags, delTags)

            if (isRegister) {
                Log.d("PushAlliance", "MeiZuPushAdapter addAndDelTags，start mNeedAddTags=$mNeedAddTags")
                mNeedAddTags.removeAll(delTags)
                mNeedAddTags.addAll(addTags)
                Log.d("PushAlliance", "MeiZuPushAdapter addAndDelTags，end mNeedAddTags=$mNeedAddTags")

                Log.d("PushAlliance", "MeiZuPushAdapter addAndDelTags，start mNeedDelTags=$mNeedDelTags")
                mNeedDelTags.removeAll(addTags)
                mNeedDelTags.addAll(delTags)
                Log.d("PushAlliance", "MeiZuPushAdapter addAndDelTags，end mNeedDelTags=$mNeedDelTags")

                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * This mirrors addTags: the tags leave pending adds and join pending deletes.
     */
    override fun cleanTags(tags: Set<String>) {
        synchronized(this) {
            super.cleanTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "MeiZuPushAdapter cleanTags，start mNeedDelTags=$mNeedDelTags")
                mNeedAddTags.removeAll(tags)
                mNeedDelTags.addAll(tags)
                Log.d("PushAlliance", "MeiZuPushAdapter cleanTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Only sets a flag. The tags to delete come from the next tag reply, which consumes the flag
     * even if it answers a step already in flight.
     */
    override fun cleanAllTags() {
        synchronized(this) {
            super.cleanAllTags()
            if (isRegister) {
                Log.d("PushAlliance", "MeiZuPushAdapter cleanAllTags")
                isDelAllTags = true
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Pending adds are dropped too, so a clean-all cancels earlier add requests.
     */
    private fun delAllTags(tagList: MutableList<SubTagsStatus.Tag>) {
        mNeedDelTags.clear()
        mNeedAddTags.clear()

        tagList.forEach {
            mNeedDelTags.add(it.tagName)
        }

    }


    /**
     * Runs add and delete steps on the main looper 500 ms after they are scheduled. state records
     * the last scheduled step so the adapter knows which step the next reply answers.
     */
    private class MeiZuHandler(
        private val context: Context,
        private val appId: String,
        private val appKey: String,
        private val mNeedAddTags: HashSet<String>,
        private val mNeedDelTags: HashSet<String>
    ) :
        Handler(Looper.getMainLooper()) {
        /**
         * 0 between steps, otherwise TAGS_ADD or TAGS_DEL. Only the handler's own methods change
         * it.
         */
        var state = 0
            private set

        /**
         * The tags of the last subscribe or unsubscribe call.
         */
        var sentTags: Set<String> = emptySet()
            private set

        /**
         * The push id and the shared set are both read when the message fires, not when it was
         * scheduled.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val pushId = PushManager.getPushId(context)
            when (msg.what) {
                TAGS_ADD -> {
                    //添加标签
                    callTags(pushId, mNeedAddTags, true)
                }
                TAGS_DEL -> {
                    //删除标签
                    callTags(pushId, mNeedDelTags, false)
                }
            }
        }

        private fun callTags(pushId: String, tags: HashSet<String>, isSubscribe: Boolean) {
            var strTags = ""
            tags.forEach {
                strTags += (it + ",")
            }
            // Drops the trailing comma, so {a,b} goes from "a,b," to "a,b".
            strTags = strTags.substring(0, strTags.length - 1)
            // A copy is kept because the shared set keeps changing. The adapter removes exactly
            // these tags from the pending set when the reply comes.
            sentTags = HashSet(tags)
            val action = if (isSubscribe) "订阅标签" else "取消标签"
            Log.e("PushAlliance", "MeiZuPushAdapter callTags strTags=$strTags;state=$action")
            if (isSubscribe) {
                PushManager.subScribeTags(context, appId, appKey, pushId, strTags)
            } else {
                PushManager.unSubScribeTags(context, appId, appKey, pushId, strTags)
            }
        }


        /**
         * Replaces any pending add message, so rapid calls collapse into one SDK call 500 ms after
         * the last. state changes at scheduling time, before the SDK is called.
         */
        fun sendAddTags() {
            if (hasMessages(TAGS_ADD)) {
                removeMessages(TAGS_ADD)
            }
            this.state = TAGS_ADD
            sendEmptyMessageDelayed(TAGS_ADD, 500)
        }

        /**
         * Same collapsing as sendAddTags, for the delete step.
         */
        fun sendDelTags() {
            if (hasMessages(TAGS_DEL)) {
                removeMessages(TAGS_DEL)
            }
            this.state = TAGS_DEL
            sendEmptyMessageDelayed(TAGS_DEL, 500)
        }

        fun resetState() {
            this.state = 0
        }

        /**
         * These values serve as both message codes and state values, which lets the adapter
         * compare state with them directly.
         */
        companion object {
            const val TAGS_ADD = 1
            const val TAGS_DEL = 2
        }
    }

}
