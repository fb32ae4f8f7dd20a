/*
 * Keeps the device's HMS Push topic subscriptions in step with the tags the app asks for. Public
 * tag calls, taken under the object lock, fill two pending sets (tags to subscribe and tags to
 * unsubscribe), then ask the server for the topics already bound to the push token. The reply
 * replaces the set of known topics and trims the pending sets against it. A main-thread handler
 * then subscribes the pending adds and, 500 ms later, unsubscribes the pending deletes, moving
 * each tag between sets as its task succeeds. All three sets are shared by reference with the
 * handler, so init must run before tags are changed while push is on, and a server request needs
 * the token delivered through onPushTokenEvent.
 */
package com.evdanix.push.alliance.huawei

import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.huawei.beans.ReqPushToken
import com.evdanix.push.alliance.huawei.beans.TopicResultBean
import com.evdanix.push.alliance.huawei.event.PushTokenEvent
import com.evdanix.push.alliance.huawei.netapi.HwPushApi
import com.evdanix.push.alliance.huawei.netapi.HwPushApiFactory
import com.evdanix.push.alliance.huawei.netapi.HwTokenHelper
import com.evdanix.push.alliance.huawei.utils.HwSpUtils
import com.evdanix.push.alliance.network.HttpObserver
import com.evdanix.push.alliance.network.SchedulerTransformer
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.common.ResolvableApiException
import com.huawei.hms.push.HmsMessaging
import com.huawei.hms.support.log.HMSLog
import com.vivo.push.util.VivoPushException

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.HashSet

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.HttpException

/**
 * oa2ClientId is sent with every topic query and is also used to fetch a token in
 * fetchTokenAndRequestAllTags; both credentials go to HwTokenHelper in init.
 */
class HuaweiAdapter(private val context: Context, private val oa2ClientId: String, private val oa2ClientSecret: String) :
    BasePushAdapter() {
    /**
     * True from the start of a topic request until one of its callbacks runs; while it is set,
     * further requests return at once.
     */
    private var isGetAllTags = false
    private lateinit var hwPushApi: HwPushApi             //请求标签
    /**
     * Set before the HMS turn-on or turn-off task finishes and reset if that task fails; tag calls
     * are only logged while it is false.
     */
    private var isTurnOn = false
    /**
     * Null until onPushTokenEvent stores one; requestAllTags does nothing while it is empty.
     */
    private var pushToken: String? = null
    private lateinit var mHandler: HuaweiHandler         //同步消息
    private lateinit var mNeedAddTags: HashSet<String>//需要添加的tag
    private lateinit var mNeedDelTags: HashSet<String>//需要删除的tag
    private lateinit var mAddSuccessTags: HashSet<String>//已经成功添加的tag
    /**
     * Cleared only after a successful response has built the deletion list, or when push is turned
     * off successfully.
     */
    private var isDelAllTags = false//是否需要删除服务器中的全部标签


    /**
     * Turns a clean-all into explicit work: both pending sets are emptied and every topic the
     * server reported is queued for unsubscribing, so adds queued before the reply are dropped. On
     * a null reply or a null topic list, both sets simply end up empty.
     */
    private fun delAllTags(bean: TopicResultBean?) {
        mNeedDelTags.clear()
        mNeedAddTags.clear()
        if (bean == null || bean.topics == null) {
            return
        }
        bean.topics?.forEach {
            mNeedDelTags.add(it.name)
        }
    }

    /**
     * Queries the server's topics for the stored token and reconciles the pending sets against
     * them. Example: with a clean-all pending and the server listing a and b, the reply empties
     * the pending adds and queues a and b for deletion; syncTags then sets the known topics to {a,
     * b} and trims the sets before the handler passes are scheduled.
     */
    private fun requestAllTags(isDelAllTag: Boolean = false) {
        Log.d("PushAlliance", "HuaweiAdapter requestAllTags PushToken=$pushToken")
        // A clean-all is kept until a successful request carries it out.
        if (isDelAllTag) {
            isDelAllTags = true
        }
        if (TextUtils.isEmpty(pushToken)) {
            return
        }
        // Only one topic request runs at a time. A call made meanwhile is not queued, but its tags
        // and a clean-all stay pending for the running or the next request.
        if (isGetAllTags) {
            Log.d("PushAlliance", "HuaweiAdapter 正在获取服务器中的标签！")
            return
        } else {
            Log.d("PushAlliance", "HuaweiAdapter 开始获取服务器中已添加的标签！")
        }

        isGetAllTags = true
        hwPushApi.getAllTopic(oa2ClientId, ReqPushToken(pushToken!!))
            .compose(SchedulerTransformer())
            .subscribe(HttpObserver(Consumer {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags bean=$it")
                // Only code 80000000 counts as success. The clean-all flag is consumed before
                // syncTags, so the deletion list it builds is trimmed in the same pass. Any other
                // code calls HwSpUtils.cleanToken.
                if (it != null && it.code == 80000000) {
                    //删除所有标签
                    if (isDelAllTags) {
                        isDelAllTags = false
                        delAllTags(it)
                    }
                    syncTags(it)
                    mHandler.sendAddTags()
                } else {
                    //返回结果错误
                    HwSpUtils.cleanToken(context)
                }
                // Reset in every callback so the next tag call can start a request.
                isGetAllTags = false

            }, Consumer {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags onError=$it")
                // Only an HTTP error with a non-200 status calls HwSpUtils.cleanToken; any other
                // failure just ends the request.
                if (it is HttpException && it.code() != 200) {
                    HwSpUtils.cleanToken(context)
                }
                isGetAllTags = false
            }, Action {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags onComplete！")
                isGetAllTags = false

            }))
    }

    /**
     * Works like requestAllTags, but fetches a fresh token from HmsInstanceId inside the stream
     * instead of using the stored one. That token stays in a local and is never written to
     * pushToken. Unlike requestAllTags, this path ignores a pending clean-all and calls nothing on
     * a bad code or an error.
     */
    private fun fetchTokenAndRequestAllTags() {
        if (isGetAllTags) {
            Log.e("PushAlliance", "HuaweiAdapter 正在获取服务器中的标签！")
            return
        } else {
            Log.e("PushAlliance", "HuaweiAdapter 开始获取服务器中已添加的标签！")
        }

        isGetAllTags = true
        Observable.just(1)
            .flatMap { _ ->
                try {
                    // getToken blocks, so it is called inside the stream rather than directly. Any
                    // exception, including the empty-token one thrown below, is turned into
                    // Observable.error instead of escaping flatMap.
                    val pushToken = HmsInstanceId.getInstance(context).getToken(oa2ClientId, "HCM")
                    Log.e("PushAlliance", "HuaweiAdapter requestAllTags PushToken=$pushToken")
                    if (TextUtils.isEmpty(pushToken)) {
                        throw Exception("PushToken=null")
                    }
                    hwPushApi.getAllTopic(oa2ClientId, ReqPushToken(pushToken))
                } catch (e: Exception) {
                    Observable.error<TopicResultBean>(e)
                }
            }
            .compose(SchedulerTransformer())
            .subscribe(HttpObserver(Consumer {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags bean=$it")
                if (it != null && it.code == 80000000) {
                    syncTags(it)
                    mHandler.sendAddTags()
                }
                isGetAllTags = false

            }, Consumer {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags onError=$it")
                isGetAllTags = false
            }, Action {
                Log.e("PushAlliance", "HuaweiAdapter requestAllTags onComplete！")
                isGetAllTags = false
            }))
    }

    /**
     * Replaces the known-topic set with the server's list, then trims the pending sets in three
     * steps. Each step removes from a pending set whatever FilterTagUtils returns: first for the
     * adds against the server list, then for the deletes against the server list, and finally for
     * the deletes against the remaining adds. A null reply leaves the known-topic set empty.
     */
    private fun syncTags(bean: TopicResultBean?) {
        Log.e("PushAlliance", "HuaweiAdapter start successTags=$mAddSuccessTags")
        mAddSuccessTags.clear()
        bean?.topics?.forEach {
            mAddSuccessTags.add(it.name)
        }
        Log.e("PushAlliance", "HuaweiAdapter end successTags=$mAddSuccessTags")

        Log.e("PushAlliance", "HuaweiAdapter start needAddTags=$mNeedAddTags")
        val removeTags = FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags)
        mNeedAddTags.removeAll(removeTags)
        Log.e("PushAlliance", "HuaweiAdapter end needAddTags=$mNeedAddTags")

        Log.e("PushAlliance", "HuaweiAdapter start1 needDelTags=$mNeedDelTags")
        val removes = FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags)
        mNeedDelTags.removeAll(removes)
        Log.e("PushAlliance", "HuaweiAdapter end1 needDelTags=$mNeedDelTags")
        Log.e("PushAlliance", "HuaweiAdapter start2 needDelTags=$mNeedDelTags")
        val removeTags2 = FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags)
        mNeedDelTags.removeAll(removeTags2)
        Log.e("PushAlliance", "HuaweiAdapter end2 needDelTags=$mNeedDelTags")
    }

    /**
     * Sends the resolution PendingIntent of a ResolvableApiException. A plain ApiException or a
     * null resolution is ignored, and a cancelled intent is only logged.
     */
    private fun updateHMSCoreApk(e: ApiException) {
        if (e is ResolvableApiException) {
            val resolution = e.resolution
            if (resolution != null) {
                try {
                    HMSLog.e("PushAlliance", "HuaweiAdapter has resolution by pendingIntent")
                    resolution.send()
                    return
                } catch (e1: PendingIntent.CanceledException) {
                    Log.i("PushAlliance", "HuaweiAdapter Failed to resolve, ${e.message}")
                }
            }
        }
    }

    /**
     * Moves the given tags between the pending sets before requesting the server list. Example:
     * with pending adds {x} and arguments add={y}, del={x}, the adds become {y} and the deletes
     * gain x. A tag named in both arguments ends up in both sets.
     */
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        synchronized(this) {
            super.addAndDelTags(addTags, delTags)
            if (isTurnOn) {
                Log.d("PushAlliance", "HuaweiAdapter addAndDelTags，start mNeedAddTags=$mNeedAddTags")
                mNeedAddTags.removeAll(delTags)
                mNeedAddTags.addAll(addTags)
                Log.d("PushAlliance", "HuaweiAdapter addAndDelTags，end mNeedAddTags=$mNeedAddTags")
                Log.d("PushAlliance", "HuaweiAdapter addAndDelTags，start mNeedDelTags=$mNeedDelTags")
                mNeedDelTags.removeAll(addTags)
                mNeedDelTags.addAll(delTags)
                Log.d("PushAlliance", "HuaweiAdapter addAndDelTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Queues tags for subscribing and drops them from the pending deletes, so the delete pass does
     * not unsubscribe them.
     */
    override fun addTags(tags: Set<String>) {
        synchronized(this) {
            super.addTags(tags)
            if (isTurnOn) {
                Log.d("PushAlliance", "HuaweiAdapter addTags，start mNeedAddTags=$mNeedAddTags")
                mNeedDelTags.removeAll(tags)
                mNeedAddTags.addAll(tags)
                Log.d("PushAlliance", "HuaweiAdapter addTags，end mNeedAddTags=$mNeedAddTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }

        }
    }

    override fun cleanAllTags() {
        // No local set is touched here. The deletion list is built from the server's topics once
        // a request returns, also when one was already running.
        synchronized(this) {
            super.cleanAllTags()
            if (isTurnOn) {
                Log.d("PushAlliance", "HuaweiAdapter cleanAllTags")
                requestAllTags(true)
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }

        }
    }

    /**
     * Mirror of addTags: tags leave the pending adds and join the pending deletes.
     */
    override fun cleanTags(tags: Set<String>) {
        synchronized(this) {
            super.cleanTags(tags)
            if (isTurnOn) {
                Log.d("PushAlliance", "HuaweiAdapter addTags，start mNeedDelTags=$mNeedDelTags")
                mNeedAddTags.removeAll(tags)
                mNeedDelTags.addAll(tags)
                Log.d("PushAlliance", "HuaweiAdapter addTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Stops PushTokenEvent delivery to this adapter.
     */
    override fun destroy() {
        super.destroy()
        Log.d("PushAlliance", "HuaweiAdapter destroy")
        EventBus.getDefault().unregister(this)
    }

    /**
     * Creates the three sets and hands the same objects to the handler, so results from subscribe
     * callbacks are seen by syncTags and by the tag methods. EventBus registration comes first so
     * onPushTokenEvent can receive the token.
     */
    @Throws(VivoPushException::class)
    override fun init() {
        super.init()
        Log.d("PushAlliance", "HuaweiAdapter init")
        EventBus.getDefault().register(this)
        mNeedAddTags = HashSet()
        mNeedDelTags = HashSet()
        mAddSuccessTags = HashSet()
        mHandler = HuaweiHandler(context, mAddSuccessTags, mNeedAddTags, mNeedDelTags)
        // HwTokenHelper is given the client credentials and asked for its token before hwPushApi
        // is built from it. HMS auto-init is enabled afterwards, and this adapter learns the push
        // token only through onPushTokenEvent.
        HwTokenHelper(context, oa2ClientId, oa2ClientSecret).apply {
            requestToken()
            hwPushApi = HwPushApiFactory.create(this)
        }
        //获取pushToken
        HmsMessaging.getInstance(context).isAutoInitEnabled = true
    }


    /**
     * Always true; this adapter makes no device check of its own.
     */
    override fun isSupport(): Boolean {
        return true
    }

    /**
     * Stores the new token and starts a topic request. The request runs even while push is off,
     * because requestAllTags checks only the token and the in-flight flag.
     */
    @Subscribe
    fun onPushTokenEvent(event: PushTokenEvent) {
        Log.d("PushAlliance", "HuaweiAdapter onPushTokenEvent event=$event")
        pushToken = event.pushToken
        requestAllTags()
    }


    /**
     * Pausing maps straight to turnOffPush, which also drops all pending tag work once HMS
     * confirms.
     */
    override fun pausePush() {
        super.pausePush()
        Log.d("PushAlliance", "HuaweiAdapter pausePush")
        turnOffPush()
    }


    /**
     * Resuming maps to turnOnPush, which reloads the known topics once HMS confirms.
     */
    override fun resumePush() {
        super.resumePush()
        Log.d("PushAlliance", "HuaweiAdapter resumePush")
        turnOnPush()
    }


    /**
     * 关闭聚合通道推送
     * 需要获取到pushToken，通过token请求标签
     */
    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "HuaweiAdapter turnOffPush isTurnOn=$isTurnOn")
        if (!isTurnOn) {
            return
        }
        // Cleared before the HMS task finishes so a second call returns early; restored if the
        // task fails.
        isTurnOn = false
        HmsMessaging.getInstance(context).turnOffPush()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    isTurnOn = false
                    Log.d("PushAlliance", "HuaweiAdapter turnOffPush is Successful，重新再同步一次！")

                    // After a successful turn-off, all pending work and the clean-all flag are
                    // dropped. The following request only reloads the known-topic set, and the
                    // handler passes it schedules find nothing to send.
                    mNeedAddTags.clear()
                    mNeedDelTags.clear()
                    mAddSuccessTags.clear()
                    isDelAllTags = false
                    requestAllTags()
                } else {
                    isTurnOn = true
                    Log.d("PushAlliance", "HuaweiAdapter turnOffPush is failure${task.exception.message}")
                }
            }
    }

    /**
     * 开启聚合通道推送
     * 需要获取到pushToken，通过token请求标签
     */
    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "HuaweiAdapter turnOnPush isTurnOn=$isTurnOn")
        if (isTurnOn) {
            return
        }
        // Set before the HMS task completes, so repeated calls return early and tag calls made
        // meanwhile are accepted; reset to false if the task fails.
        isTurnOn = true
        HmsMessaging.getInstance(context).turnOnPush()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    isTurnOn = true
                    Log.d("PushAlliance", "HuaweiAdapter turnOnPush is Successful task")
                    requestAllTags()
                } else {
                    Log.d("PushAlliance", "HuaweiAdapter turnOnPush is failure${task.exception.message}")
                    isTurnOn = false
                }
            }
    }

    /**
     * 通过主线程Handler延时发送标签同步消息，连续的请求只执行最后一次
     */
    private class HuaweiHandler(
        private val context: Context,
        private val mAddSuccessTags: HashSet<String>,
        private val mNeedAddTags: HashSet<String>,
        private val mNeedDelTags: HashSet<String>
    ) : Handler(Looper.getMainLooper()) {
        /**
         * Runs on the main looper. An add pass always schedules a delete pass, even when nothing
         * was added; a delete pass schedules nothing further.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ADD_TAGS -> {
                    if (!mNeedAddTags.isEmpty()) {
                        callTags(mNeedAddTags, true)
                    }
                    // Deletions are queued only after the add pass, another 500 ms later, so
                    // subscribes are issued before unsubscribes (900 ms then 1400 ms in the
                    // example at sendAddTags below).
                    sendDelTags()
                }
                DEL_TAGS -> {
                    if (!mNeedDelTags.isEmpty()) {
                        callTags(mNeedDelTags, false)
                    }

                }
            }

        }

        /**
         * Replaces any queued add pass with one 500 ms from now, so a burst of requests collapses
         * into one pass. Example: calls at 0 ms and 400 ms leave a single add pass at 900 ms,
         * which queues the delete pass for 1400 ms.
         */
        fun sendAddTags() {
            if (hasMessages(ADD_TAGS)) {
                removeMessages(ADD_TAGS)
            }
            sendEmptyMessageDelayed(ADD_TAGS, 500)
        }

        /**
         * Same debouncing for the delete pass: each new add pass replaces a queued delete pass and
         * pushes it back by another 500 ms.
         */
        fun sendDelTags() {
            if (hasMessages(DEL_TAGS)) {
                removeMessages(DEL_TAGS)
            }
            sendEmptyMessageDelayed(DEL_TAGS, 500)
        }

        /**
         * Starts one HMS subscribe or unsubscribe task per tag and returns before any of them
         * finishes. On success the tag moves between the known and pending sets. On failure it
         * stays pending and is tried again only when a later pass runs.
         */
        private fun callTags(tags: HashSet<String>, isSubscribe: Boolean) {
            if (tags.isEmpty()) {
                Log.e("PushAlliance", "HuaweiAdapter callTags tags is null！")
                return
            }
            Log.e("PushAlliance", "MeiZuPushAdapter callTags state=${if (isSubscribe) "订阅标签" else "取消标签"}")
            tags.forEach { tag ->
                HmsMessaging.getInstance(context)
                    .let {
                        if (isSubscribe) {
                            it.subscribe(tag)
                        } else {
                            it.unsubscribe(tag)
                        }
                    }
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            //订阅标签
                            if (isSubscribe) {
                                Log.e("PushAlliance", "HuaweiAdapter subscribe successfully,tag=$tag")
                                mAddSuccessTags.add(tag)
                                mNeedAddTags.remove(tag)
                            } else {//取消标签
                                Log.e("PushAlliance", "HuaweiAdapter unsubscribe successfully,tag=$tag")
                                mAddSuccessTags.remove(tag)
                                mNeedDelTags.remove(tag)
                            }
                        } else {
                            if (isSubscribe) {
                                Log.e("PushAlliance", "HuaweiAdapter subscribe failed,tag=$tag,err=$task")
                            } else {
                                Log.e("PushAlliance", "HuaweiAdapter unsubscribe failed,tag=$tag,err=$task")
                            }
                        }
                    }
            }
        }

        /**
         * Message codes that tell handleMessage whether to run the add pass or the delete pass.
         */
        companion object {
            private const val ADD_TAGS = 1//添加标签
            private const val DEL_TAGS = 2//删除标签
        }

    }


}
