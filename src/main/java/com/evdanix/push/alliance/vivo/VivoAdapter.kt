/*
 * Adapts the vivo PushClient to BasePushAdapter and keeps tag subscriptions on the push server in
 * step with what callers ask for. Caller requests only edit two pending sets, to-add and
 * to-delete. requestAllTags then reads the server's topic list, reconciles the pending sets
 * against it in syncTags, and issues one setTopic or delTopic per remaining tag. Each call carries
 * a TagAddListener or TagDelListener. On success it updates the shared sets; on failure it parks
 * itself in a fail map that MyHandler replays on the main looper. init must run first, and tag
 * calls take effect only after turnOnPush has set isTurnOn and its callback has reported success.
 */
package com.evdanix.push.alliance.vivo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.util.VivoPushException

/**
 *Vivo的接口适配器
 *
 */
class VivoAdapter(var context: Context) : BasePushAdapter() {

    /**
     * Set before the SDK answers, so repeated turnOnPush or turnOffPush calls return early. The
     * SDK callbacks set it back when they report a state other than 0 or 1.
     */
    private var isTurnOn: Boolean = false
    /**
     * Becomes true only when the turn-on callback reports 0 or 1. requestAllTags does nothing
     * while it is false, so tag edits made between turnOnPush and that callback wait in the
     * pending sets.
     */
    private var isTurnOnPush: Boolean = false
    private lateinit var mNeedAddTags: HashSet<String>
    private lateinit var mNeedDelTags: HashSet<String>
    /**
     * Local copy of the server's topic list. syncTags replaces it on each pass, and the listeners
     * then update it as single calls succeed.
     */
    private lateinit var mAddSuccessTags: HashSet<String>
    /**
     * Maps a tag to the listener of its failed call. Retries pass that same listener again, so its
     * failure count keeps growing. MyHandler holds these same map instances.
     */
    private lateinit var mAddFailTags: HashMap<String, IPushActionListener>
    private lateinit var mDelFailTags: HashMap<String, IPushActionListener>
    private lateinit var mHandler: MyHandler

    //消息1：重试添加失败的标签，消息2：重试删除失败的标签
    class MyHandler(private val context: Context, private val mAddFailTags: HashMap<String, IPushActionListener>, private val mDelFailTags: HashMap<String, IPushActionListener>) :
            Handler(Looper.getMainLooper()) {

        /**
         * Schedules only when a failure is recorded and no message 1 is queued, so several failing
         * tags share one retry pass. A later delay request is ignored while an earlier retry is
         * still pending.
         */
        fun sendAddFail(delayTime: Long) {
            if (!mAddFailTags.isEmpty() && !hasMessages(1)) {
                sendEmptyMessageDelayed(1, delayTime)
            }
        }

        /**
         * Same rule as sendAddFail, applied to message 2 and the delete fail map.
         */
        fun sendDelFail(delayTime: Long) {
            if (!mDelFailTags.isEmpty() && !hasMessages(2)) {
                sendEmptyMessageDelayed(2, delayTime)
            }
        }

        override fun dispatchMessage(msg: Message) {
            // super.dispatchMessage runs any message callback or handleMessage first. The retry
            // work below is keyed on msg.what alone.
            super.dispatchMessage(msg)
            when (msg.what) {

                1 -> {
                    if (mAddFailTags.isEmpty()) {
                        removeMessages(1)
                        return
                    }
                    // Replays setTopic for every tag still in the fail map, reusing its stored
                    // TagAddListener.
                    for ((key, value) in mAddFailTags) {
                        PushClient.getInstance(context).setTopic(key, value)
                    }
                    // Drops any retry that sendAddFail queued in the meantime, so at most one
                    // message 1 stays queued.
                    removeMessages(1)
                    // Reschedules itself every 1000 ms while any failed tag remains. The loop
                    // stops when listeners remove their tags, on success or after the 16th
                    // failure, or when push is turned off.
                    sendEmptyMessageDelayed(1, 1000)
                }

                // Mirror of case 1 for deletions. It replays delTopic with each stored
                // TagDelListener and reschedules every 1000 ms until the delete fail map is empty.
                2 -> {
                    if (mDelFailTags.isEmpty()) {
                        removeMessages(2)
                        return
                    }
                    for ((key, value) in mDelFailTags) {
                        PushClient.getInstance(context).delTopic(key, value)
                    }
                    removeMessages(2)
                    sendEmptyMessageDelayed(2, 1000)
                }
            }
        }
    }

    /**
     * Builds a new listener for each tag, so each call starts its own failure count at zero.
     * Results arrive later through the listener, not from this method.
     */
    private fun callTags(tags: HashSet<String>, isSubscribe: Boolean) {
        Log.e("PushAlliance", "VivoAdapter callTags state=${if (isSubscribe) "订阅标签" else "取消标签"}")
        for (tag in tags) {
            if (isSubscribe) {
                PushClient.getInstance(context).setTopic(tag, TagAddListener(mHandler, tag, mNeedAddTags, mAddSuccessTags, mAddFailTags))
            } else {
                PushClient.getInstance(context).delTopic(tag, TagDelListener(mHandler, tag, mNeedDelTags, mAddSuccessTags, mDelFailTags))
            }
        }
    }


    //清除全部标签时，把服务器中的全部标签都放进需要删除的标签里面
    private fun delAllTags(tags: List<String>) {
        // Clears both pending sets, then marks every server tag for deletion, so pending adds are
        // discarded. Example: server tags [a, b] with pending add {c} leave to-add {} and
        // to-delete {a, b}.
        mNeedDelTags.clear()
        mNeedAddTags.clear()
        for (tag in tags) {
            mNeedDelTags.add(tag)
        }
    }

    /**
     * Single reconciliation pass shared by every tag entry point and by the turn-on callback.
     * isDelAllTags is true only when called from cleanAllTags.
     */
    private fun requestAllTags(isDelAllTags: Boolean = false) {
        if (!isTurnOnPush) {
            Log.e("PushAlliance", "VivoAdapter vivo推送功能还未打开（注：检查下Vivo推送功能是否申请）！")
            return
        }
        Log.e("PushAlliance", "VivoAdapter 开始获取服务器中已添加的标签！")
        // Reads the server's current topics synchronously. This one list feeds both delAllTags and
        // syncTags.
        val tags = PushClient.getInstance(context).topics
        if (isDelAllTags) {
            delAllTags(tags)
        }
        // Runs after delAllTags, so the delete set it prunes already holds every server tag.
        syncTags(tags)
        // Only tags left after syncTags are sent. When both sets are empty, no SDK call is made.
        if (!mNeedAddTags.isEmpty()) {
            callTags(mNeedAddTags, true)
        }
        if (!mNeedDelTags.isEmpty()) {
            callTags(mNeedDelTags, false)
        }
    }

    private fun syncTags(tags: List<String>) {
        Log.e("PushAlliance", "VivoAdapter start successTags=$mAddSuccessTags")
        // Replaces the local success set with the server list. An empty server list simply leaves
        // it empty.
        mAddSuccessTags.clear()
        if (!tags.isEmpty()) {
            mAddSuccessTags.addAll(tags)
        }
        Log.e("PushAlliance", "VivoAdapter end successTags=$mAddSuccessTags")

        //过滤出服务器已添加的标签
        Log.e("PushAlliance", "VivoAdapter start needAddTags=$mNeedAddTags")
        // What these three removals drop depends on FilterTagUtils. The comments here describe
        // them as dropping adds the server already has, deletes the server lacks, and deletes that
        // are also pending as adds.
        val addedTags = FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags)
        mNeedAddTags.removeAll(addedTags)
        Log.e("PushAlliance", "VivoAdapter end needAddTags=$mNeedAddTags")
        //过滤出服务器未添加的标签
        Log.e("PushAlliance", "VivoAdapter start1 needDelTags=$mNeedDelTags")
        val notAddedTags = FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags)
        mNeedDelTags.removeAll(notAddedTags)
        Log.e("PushAlliance", "VivoAdapter end1 needDelTags=$mNeedDelTags")

        //过滤出既在要添加又在要删除的标签组内
        Log.e("PushAlliance", "VivoAdapter start2 needDelTags=$mNeedDelTags")
        val inBothTags = FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags)
        mNeedDelTags.removeAll(inBothTags)
        Log.e("PushAlliance", "VivoAdapter end2 needDelTags=$mNeedDelTags")
    }

    class TagAddListener(private val mHandler: MyHandler, private val tag: String, private val mNeedAddTags: HashSet<String>, private val mAddSuccessTags: HashSet<String>, private val mAddFailTags: HashMap<String, IPushActionListener>) : IPushActionListener {
        /**
         * Counts failures of this one tag across the first call and every retry. It is never reset
         * on success.
         */
        private var numFail: Int = 0

        override fun onStateChanged(state: Int) {
            Log.e("PushAlliance", "VivoAdapter setTopic tag=$tag,state=$state")
            when (state) {

                //0和1都视为成功
                0, 1 -> {
                    Log.e("PushAlliance", "VivoAdapter setTopic start successTags=$mAddSuccessTags")
                    //失败列表，请空
                    mAddFailTags.remove(tag)
                    //待添加列表，移除
                    mNeedAddTags.remove(tag)
                    //成功标签列表新增
                    mAddSuccessTags.add(tag)
                    Log.e("PushAlliance", "VivoAdapter setTopic end successTags=$mAddSuccessTags")
                }
                else -> {
                    // Backoff by count: failures 1 to 5 request a retry in 500 ms, 6 to 10 in 1000
                    // ms, and 11 to 15 in 2000 ms. The 16th failure drops the tag from the fail
                    // map. Example: the 7th failure asks for 1000 ms, which is ignored if a retry
                    // is already queued.
                    numFail++
                    if (mAddFailTags[tag] == null) {
                        // Keeps the listener already stored for this tag. A second listener for
                        // the same tag is not added.
                        mAddFailTags[tag] = this
                    }
                    Log.e("PushAlliance", "VivoAdapter sendAddFail numFail=$numFail")
                    when {
                        numFail <= 5 -> mHandler.sendAddFail(500)
                        numFail <= 10 -> mHandler.sendAddFail(1000)
                        numFail <= 15 -> mHandler.sendAddFail(2000)
                        else -> {
                            if (mAddFailTags[tag] != null) {
                                mAddFailTags.remove(tag)
                            }
                        }
                    }
                }
            }
        }
    }

    class TagDelListener(private val mHandler: MyHandler, private val tag: String, private val mNeedDelTags: HashSet<String>, private val mAddSuccessTags: HashSet<String>, private val mDelFailTags: HashMap<String, IPushActionListener>) : IPushActionListener {
        private var numFail: Int = 0

        override fun onStateChanged(state: Int) {
            Log.e("PushAlliance", "VivoAdapter delTopic tag=$tag,state=$state")
            when (state) {

                //0和1都视为成功
                0, 1 -> {
                    // On success the tag leaves the delete fail map, the local copy of server tags
                    // and the pending delete set.
                    Log.e("PushAlliance", "VivoAdapter delTopic start successTags=$mAddSuccessTags")
                    //失败列表，请空
                    mDelFailTags.remove(tag)
                    //已添加成功列表，移除
                    mAddSuccessTags.remove(tag)
                    //待删除列表，移除
                    mNeedDelTags.remove(tag)
                    Log.e("PushAlliance", "VivoAdapter delTopic end successTags=$mAddSuccessTags")
                }
                else -> {
                    // Same backoff as TagAddListener: 500, then 1000, then 2000 ms. The tag is
                    // dropped from the delete fail map on the 16th failure.
                    numFail++
                    if (mDelFailTags[tag] == null) {
                        mDelFailTags[tag] = this
                    }
                    Log.e("PushAlliance", "VivoAdapter sendDelFail numFail=$numFail")
                    when {
                        numFail <= 5 -> mHandler.sendDelFail(500)
                        numFail <= 10 -> mHandler.sendDelFail(1000)
                        numFail <= 15 -> mHandler.sendDelFail(2000)
                        else -> {
                            if (mDelFailTags[tag] != null) {
                                mDelFailTags.remove(tag)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Must run before any other method, because it creates every collection the lateinit fields
     * hold. The handler is built after the two fail maps, so both share the same instances.
     */
    @Throws(VivoPushException::class)
    override fun init() {
        super.init()
        Log.d("PushAlliance", "VivoAdapter init")
        mNeedAddTags = HashSet()
        mNeedDelTags = HashSet()
        mAddSuccessTags = HashSet()
        mAddFailTags = HashMap()
        mDelFailTags = HashMap()
        mHandler = MyHandler(context, mAddFailTags, mDelFailTags)
        PushClient.getInstance(context).initialize()
    }

    override fun isSupport(): Boolean {
        return PushClient.getInstance(context).isSupport
    }

    /**
     * Pause and resume map directly onto turning push off and on.
     */
    override fun pausePush() {
        turnOffPush()
    }

    override fun resumePush() {
        turnOnPush()
    }

    @Synchronized
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        // Trace for a tag x passed in both addTags and delTags: each set first removes x and then
        // adds it back, so x ends up pending in both sets until syncTags resolves the conflict.
        super.addAndDelTags(addTags, delTags)
        // When push is off, the request is only logged and the pending sets stay unchanged.
        if (isTurnOn) {
            Log.d("PushAlliance", "VivoAdapter addAndDelTags，start mNeedAddTags=$mNeedAddTags")
            mNeedAddTags.removeAll(delTags)
            mNeedAddTags.addAll(addTags)
            Log.d("PushAlliance", "VivoAdapter addAndDelTags，end mNeedAddTags=$mNeedAddTags")
            Log.d("PushAlliance", "VivoAdapter addAndDelTags，start mNeedDelTags=$mNeedDelTags")
            mNeedDelTags.removeAll(addTags)
            mNeedDelTags.addAll(delTags)
            Log.d("PushAlliance", "VivoAdapter addAndDelTags，end mNeedDelTags=$mNeedDelTags")
            requestAllTags()
        } else {
            Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
        }
    }

    @Synchronized
    override fun addTags(tags: Set<String>) {
        super.addTags(tags)
        if (isTurnOn) {
            Log.d("PushAlliance", "VivoAdapter addTags，start mNeedAddTags=$mNeedAddTags")
            // Removing from the delete set first lets a later add cancel an earlier pending delete
            // of the same tag.
            mNeedDelTags.removeAll(tags)
            mNeedAddTags.addAll(tags)
            Log.d("PushAlliance", "VivoAdapter addTags，end mNeedAddTags=$mNeedAddTags")
            requestAllTags()
        } else {
            Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
        }
    }

    @Synchronized
    override fun cleanAllTags() {
        super.cleanAllTags()
        if (isTurnOn) {
            Log.d("PushAlliance", "VivoAdapter cleanAllTags")
            // Passing true makes requestAllTags schedule deletion of every tag the server reports.
            requestAllTags(true)
        } else {
            Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
        }
    }

    @Synchronized
    override fun cleanTags(tags: Set<String>) {
        super.cleanTags(tags)
        if (isTurnOn) {
            Log.d("PushAlliance", "VivoAdapter cleanTags，start mNeedDelTags=$mNeedDelTags")
            // Mirror of addTags: a delete cancels any pending add of the same tag before it is
            // queued.
            mNeedAddTags.removeAll(tags)
            mNeedDelTags.addAll(tags)
            Log.d("PushAlliance", "VivoAdapter cleanTags，end mNeedDelTags=$mNeedDelTags")
            requestAllTags()
        } else {
            Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
        }
    }

    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "VivoAdapter turnOnPush isTurnOn=$isTurnOn")
        if (isTurnOn) {
            return
        }
        // Marked on before the SDK answers, so a second call returns at once.
        isTurnOn = true
        PushClient.getInstance(context).turnOnPush { state ->
            Log.d("PushAlliance", "VivoAdapter turnOnPush state=$state")
            Log.d("PushAlliance", "VivoAdapter turnOnPush regId=" + PushClient.getInstance(context).regId)
            when (state) {
                0, 1 -> {
                    isTurnOnPush = true
                    isTurnOn = true
                    // Sends the tag edits that were queued while waiting for this callback.
                    requestAllTags()
                }
                else -> isTurnOn = false
            }
        }
    }

    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "VivoAdapter turnOffPush isTurnOn=$isTurnOn")
        if (!isTurnOn) {
            return
        }
        isTurnOn = false
        PushClient.getInstance(context).turnOffPush { state ->
            Log.d("PushAlliance", "VivoAdapter turnOffPush state=$state")
            when (state) {
                0, 1 -> {
                    isTurnOnPush = false
                    isTurnOn = false
                    Log.d("PushAlliance", "VivoAdapter turnOffPush 重新再同步一次！")
                    // Clearing every set and map forgets all pending and failed work. The
                    // handler's next pass then finds both fail maps empty and removes its own
                    // message.
                    mNeedAddTags.clear()
                    mNeedDelTags.clear()
                    mAddSuccessTags.clear()
                    mAddFailTags.clear()
                    mDelFailTags.clear()
                    requestAllTags()
                }
                else -> isTurnOn = true
            }
        }
    }

}
