/*
 * Subscribes and unsubscribes vivo push topics one at a time through a queue run by a main-looper
 * Handler. requestAllTags reads the topics the server reports and hands them to the base adapter's
 * delAllTags and syncTags. It then fills two insertion-ordered maps of tag to listener from the
 * pending add and delete sets and starts the handler. Each handler message sends one setTopic or
 * delTopic call for the first queued tag, adds before deletes. The listener for that call updates
 * the shared sets and maps and schedules the next message 500 ms later. init must run before
 * requestAllTags, because the maps and the handler are created there.
 */
package com.evdanix.push.alliance.vivo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.util.VivoPushException

class VivoOrderAdapter(context: Context) : VivoBaseAdapter(context) {

    /**
     * Queue of pending subscribe calls keyed by tag; LinkedHashMap keeps insertion order, so the
     * handler sends tags in the order callTags added them.
     */
    private lateinit var mAddTagsListener: LinkedHashMap<String, IPushActionListener>
    private lateinit var mDelTagsListener: LinkedHashMap<String, IPushActionListener>
    private lateinit var mHandler: MyHandler

    /**
     * Stores one fresh listener per tag in the add or delete map, replacing any earlier listener
     * for that tag, so its retry count starts again at zero. The listener holds the adapter's own
     * sets and the map it sits in, so it can remove itself and update state when the call returns.
     */
    private fun callTags(tags: HashSet<String>, isSubscribe: Boolean) {
        Log.e("PushAlliance", "VivoAdapter callTags state=${if (isSubscribe) "订阅标签" else "取消标签"}")
        tags.forEach {
            (
                    if (isSubscribe) {
                        mAddTagsListener
                    } else {
                        mDelTagsListener
                    })[it] =
                    if (isSubscribe) {
                TagAddListener(
                    it,
                    mHandler,
                    mNeedAddTags,
                    mAddSuccessTags,
                    mAddTagsListener
                )
            } else {
                TagDelListener(
                    it,
                    mHandler,
                    mNeedDelTags,
                    mAddSuccessTags,
                    mDelTagsListener
                )
            }

        }
    }

    @Throws(VivoPushException::class)
    override fun init() {
        // The maps are built before the handler because the handler keeps these exact instances
        // and reads them on every message.
        mAddTagsListener = LinkedHashMap()
        mDelTagsListener = LinkedHashMap()
        mHandler = MyHandler(context, mAddTagsListener, mDelTagsListener)
        super.init()
    }

    override fun requestAllTags(isDelAllTags: Boolean) {
        // 该接口必须在init初始化之后才能调用
        Log.e("PushAlliance", "VivoAdapter 开始获取服务器中已添加的标签！")
        val topics =
            PushClient.getInstance(context).topics
        if (isDelAllTags) {
            delAllTags(topics)
        }
        syncTags(topics)
        // The queue is rebuilt from the pending sets, so a tag they no longer hold is not sent.
        mAddTagsListener.clear()
        mDelTagsListener.clear()
        // 1、先调用 订阅标签（新增标签）-> （添加订阅标签）
        if (mNeedAddTags.isNotEmpty()) {
            callTags(mNeedAddTags, true)
        }
        // 2、再去调用 取消订阅标签 -> （移除订阅掉的标签）
        if (mNeedDelTags.isNotEmpty()) {
            callTags(mNeedDelTags, false)
        }
        // A zero delay starts the chain; every later step is scheduled by a listener callback.
        mHandler.send(0)
    }

    class TagAddListener(
        private val tag: String,
        private val mHandler: MyHandler,
        private val mNeedAddTags: HashSet<String>,
        private val mAddSuccessTags: HashSet<String>,
        private val mAddTagsListener: HashMap<String, IPushActionListener>
    ) : IPushActionListener {

        /**
         * Counts callbacks for this tag: on the 16th non-success call num is 16, passes num > 15,
         * and the tag leaves the queue.
         */
        private var num = 0
        override fun onStateChanged(state: Int) {
            num++
            Log.e("PushAlliance", "VivoAdapter setTopic tag=$tag,state=$state,已执行${num}次")
            // States 0 and 1 drop the tag from the queue. On any other state the listener stays,
            // so the same tag is sent again 500 ms later, until its 16th failure takes it out of
            // the queue; it stays pending for the next sync.
            if (state == 0 || state == 1) {
                Log.e("PushAlliance", "VivoAdapter setTopic start 第${num}次，successTags=$mAddSuccessTags")
                mAddTagsListener.remove(tag)
                mNeedAddTags.remove(tag)
                mAddSuccessTags.add(tag)
                Log.e("PushAlliance", "VivoAdapter setTopic end 第${num}次，successTags=$mAddSuccessTags")
            } else if (num > 15) {
                mAddTagsListener.remove(tag)
            }
            mHandler.send(500)
        }


    }

    /**********
     * 标签删除监听
     ************/
    class TagDelListener(
        private val tag: String,
        private val mHandler: MyHandler,
        private val mNeedDelTags: HashSet<String>,
        private val mAddSuccessTags: HashSet<String>,
        private val mDelTagsListener: HashMap<String, IPushActionListener>
    ) : IPushActionListener {
        private var num = 0
        override fun onStateChanged(state: Int) {
            num++
            Log.e("PushAlliance", "VivoAdapter delTopic tag=$tag,state=$state,已执行${num}次")
            // Same outcome rules as TagAddListener, except that success removes the tag from
            // mAddSuccessTags instead of adding it.
            if (state == 0 || state == 1) {
                Log.e("PushAlliance", "VivoAdapter delTopic start 第${num}次，successTags=$mAddSuccessTags")
                mDelTagsListener.remove(tag)
                mNeedDelTags.remove(tag)
                mAddSuccessTags.remove(tag)
                Log.e("PushAlliance", "VivoAdapter delTopic end 第${num}次，successTags=$mAddSuccessTags")
            } else if (num > 15) {
                mDelTagsListener.remove(tag)
            }
            // Rescheduling happens on every callback, including the one that empties both maps;
            // the next message then finds nothing to send and the chain stops.
            mHandler.send(500)
        }

    }

    class MyHandler(
        private val context: Context,
        private val mAddTagsListener: HashMap<String, IPushActionListener>,
        private val mDelTagsListener: HashMap<String, IPushActionListener>
    ) : Handler(Looper.getMainLooper()) {

        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            // Only what=3 is acted on. The delete map is read only once the add map is empty, so
            // all subscriptions are sent before any unsubscription. A tag whose last call did not
            // succeed is still first in its map, so it is sent again.
            if (msg.what == 3) {
                if (!mAddTagsListener.isEmpty()) {
                    // The keys are copied into a list to read the first one in insertion order.
                    val list = ArrayList(mAddTagsListener.keys)
                    if (list.isNotEmpty()) {
                        val tag = list[0]
                        PushClient.getInstance(context).setTopic(tag, mAddTagsListener[tag])
                    }
                } else if (!mDelTagsListener.isEmpty()) {
                    val list = ArrayList(mDelTagsListener.keys)
                    if (list.isNotEmpty()) {
                        val tag = list[0]
                        PushClient.getInstance(context).delTopic(tag, mDelTagsListener[tag])
                    }
                }
            }
        }

        fun send(delayedTime: Long) {
            // Removing a message that is already waiting keeps at most one step queued, so send(0)
            // from requestAllTags overrides a step still waiting its 500 ms.
            if (hasMessages(3)) {
                removeMessages(3)
            }
            sendEmptyMessageDelayed(3, delayedTime)
        }
    }


}
