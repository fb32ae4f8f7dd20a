/*
 * Connects the push-alliance adapter interface to the HeyTap push SDK and keeps this device's tag
 * subscriptions on the server in line with what callers ask for. Tag calls edit two pending sets,
 * adds and deletes, under the adapter's lock and then start requestAllTags. That method fetches
 * the server's tags, reconciles the pending sets against them, subscribes the adds and then
 * unsubscribes the deletes in one reactive chain. Tag calls need isRegister, which register sets
 * and the SDK callbacks clear on failure. init must run first, since it creates the sets, the
 * callback and the API client.
 */
package com.evdanix.push.alliance.oppo

import android.content.Context
import android.util.Log

import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.network.HttpObserver
import com.evdanix.push.alliance.network.SchedulerTransformer
import com.evdanix.push.alliance.oppo.beans.BaseResultBean
import com.evdanix.push.alliance.oppo.beans.OppoTagBean
import com.evdanix.push.alliance.oppo.beans.RegIdBodyBean
import com.evdanix.push.alliance.oppo.beans.SubTagBodyBean
import com.evdanix.push.alliance.oppo.netapi.BaseResultException
import com.evdanix.push.alliance.oppo.netapi.FunctionRespRowData
import com.evdanix.push.alliance.oppo.netapi.HeytapMobileApi
import com.evdanix.push.alliance.oppo.netapi.HeytapMobileApiFactory
import com.evdanix.push.alliance.oppo.netapi.OppoTokenHelper
import com.evdanix.push.alliance.oppo.utils.OppoSpUtils
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService

import io.reactivex.Observable

import retrofit2.HttpException

/**
 * Tag state lives in three sets guarded by synchronized(this); the callbacks of the reactive chain
 * take the same monitor before touching them.
 */
class OppoAdapter(private var context: Context, private val appId: String, private var appKey: String, private var appSecret: String, private val appMasterSecret: String) : BasePushAdapter() {

    /**
     * Set by register() before the SDK answers, and cleared by unRegister(), onError or a failed
     * onRegister; every tag method checks it and only logs an error while it is false.
     */
    private var isRegister = false
    /**
     * Lets only one requestAllTags chain run at a time; only the chain's error and completion
     * handlers clear it.
     */
    private var isGetTags = false
    private lateinit var backResult: BackResultService
    /**
     * Tags waiting to be subscribed on the server; a tag leaves this set once a subscribe call
     * carrying it returns code 0.
     */
    private lateinit var mNeedAddTags: HashSet<String>
    /**
     * Tags waiting to be unsubscribed; a tag leaves this set once an unsubscribe call carrying it
     * returns code 0.
     */
    private lateinit var mNeedDelTags: HashSet<String>

    //保存服务器端添加成功的tag
    private lateinit var mAddSuccessTags: HashSet<String>
    private lateinit var pushApi: HeytapMobileApi

    /**
     * Must run before any tag method, because the lateinit sets, callback and API client are only
     * assigned here.
     */
    override fun init() {
        super.init()
        Log.d("PushAlliance", "OppoAdapter init")
        mNeedAddTags = HashSet()
        mNeedDelTags = HashSet()
        mAddSuccessTags = HashSet()
        backResult = BackResultService()
        // The helper is built once and handed to the API factory, so requests made through pushApi
        // can use the token fetched here.
        val tokenHelper = OppoTokenHelper(context, appKey, appMasterSecret)
        //请求一次token
        tokenHelper.requestToken()
        pushApi = HeytapMobileApiFactory.create(tokenHelper)
        HeytapPushManager.init(context, false)
    }

    /**
     * The later of the two sets wins for a tag: each set's tags leave the opposite pending set
     * before joining their own. When not registered, the base class still sees the call but the
     * pending sets stay unchanged.
     */
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        synchronized(this) {
            super.addAndDelTags(addTags, delTags)
            if (isRegister) {
                Log.d("PushAlliance", "OppoAdapter addAndDelTags，start mNeedAddTags=$mNeedAddTags")
                // Removing delTags from pending adds first means that a tag passed in delTags
                // alone is no longer subscribed by a sync that is still waiting.
                mNeedAddTags.removeAll(delTags)
                mNeedAddTags.addAll(addTags)
                Log.d("PushAlliance", "OppoAdapter addAndDelTags，end mNeedAddTags=$mNeedAddTags")

                Log.d("PushAlliance", "OppoAdapter addAndDelTags，start mNeedDelTags=$mNeedDelTags")
                mNeedDelTags.removeAll(addTags)
                mNeedDelTags.addAll(delTags)
                Log.d("PushAlliance", "OppoAdapter addAndDelTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Example: cleanTags({"x"}) followed by addTags({"x"}) leaves "x" only in mNeedAddTags,
     * because it is removed from mNeedDelTags first.
     */
    override fun addTags(tags: Set<String>) {
        synchronized(this) {
            super.addTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "OppoAdapter addTags，start mNeedAddTags=$mNeedAddTags")
                mNeedDelTags.removeAll(tags)
                mNeedAddTags.addAll(tags)
                Log.d("PushAlliance", "OppoAdapter addTags，end mNeedAddTags=$mNeedAddTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Leaves the pending sets alone; the sync started with true clears them and schedules every
     * tag the server reports for deletion.
     */
    override fun cleanAllTags() {
        synchronized(this) {
            super.cleanAllTags()
            if (isRegister) {
                Log.d("PushAlliance", "OppoAdapter cleanAllTags")
                requestAllTags(true)
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Mirror of addTags: a tag that is about to be cleared is taken out of the pending adds so the
     * same sync does not subscribe it again.
     */
    override fun cleanTags(tags: Set<String>) {
        synchronized(this) {
            super.cleanTags(tags)
            if (isRegister) {
                Log.d("PushAlliance", "OppoAdapter cleanTags，start mNeedDelTags=$mNeedDelTags")
                mNeedAddTags.removeAll(tags)
                mNeedDelTags.addAll(tags)
                Log.d("PushAlliance", "OppoAdapter cleanTags，end mNeedDelTags=$mNeedDelTags")
                requestAllTags()
            } else {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
            }
        }
    }

    /**
     * Asks the SDK whether this device supports HeyTap push; register and unRegister only log the
     * answer and never act on it.
     */
    override fun isSupport(): Boolean = HeytapPushManager.isSupportPush(context)
    override fun pausePush() {
        super.pausePush()
        Log.d("PushAlliance", "OppoAdapter pausePush call")
        HeytapPushManager.pausePush()
    }

    override fun resumePush() {
        super.resumePush()
        Log.d("PushAlliance", "OppoAdapter resumePush call")
        HeytapPushManager.resumePush()
    }

    /**
     * unRegister() clears isRegister at once, so tag calls made after this point are refused
     * before the SDK confirms.
     */
    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "OppoAdapter turnOffPush")
        unRegister()
    }

    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "OppoAdapter turnOnPush")
        register()
    }

    private fun register() {
        Log.d("PushAlliance", "OppoAdapter register isRegister=$isRegister,isSupport=${isSupport()}")
        // isRegister is set before the asynchronous SDK callback arrives, so repeated turnOnPush
        // calls register only once. A failed registration clears it, so turnOnPush can retry.
        if (isRegister) return

        isRegister = true
        // The register ID is read here only for the log line; the new ID reaches onRegister in
        // BackResultService.
        val registerID = HeytapPushManager.getRegisterID()
        Log.d("PushAlliance", "OppoAdapter register appKey=$appKey,regId=$registerID")
        HeytapPushManager.register(context, appKey, appSecret, backResult)
    }

    private fun unRegister() {
        Log.d("PushAlliance", "OppoAdapter unRegister isRegister=$isRegister,isSupport=${isSupport()}")
        if (!isRegister) return

        isRegister = false
        val registerID = HeytapPushManager.getRegisterID()
        Log.d("PushAlliance", "OppoAdapter unRegister appKey=$appKey,regId=$registerID")
        // The result arrives in BackResultService.onUnRegister; on code 0 that callback empties
        // all three tag sets.
        HeytapPushManager.unRegister(context, appKey, appSecret, null, backResult)
    }

    /**
     * Returns early with no register ID or while another chain runs. Tags added during a running
     * chain stay pending until a later call. Steps run in order: fetch server tags, reconcile,
     * subscribe adds, unsubscribe deletes. A non-zero code at any step turns into an error, so the
     * pending sets keep their tags for the next sync.
     */
    private fun requestAllTags(isDelAllTags: Boolean = false) {
        val registerId = HeytapPushManager.getRegisterID()
        if (registerId == null) {
            Log.d("PushAlliance", "OppoAdapter requestAllTags，RegId=$registerId")
            return
        }
        if (isGetTags) {
            Log.e("PushAlliance", "OppoAdapter 正在获取服务器中的标签！")
            return
        }
        isGetTags = true
        // The tags this chain sends; only they leave the pending sets when the server confirms.
        val sentAddTags = HashSet<String>()
        val sentDelTags = HashSet<String>()

        Log.e("PushAlliance", "OppoAdapter 开始获取服务器中已添加的标签！")
        pushApi.getAllTags(RegIdBodyBean(registerId))?.let {
            it.flatMap {
                Log.e("PushAlliance", "OppoAdapter getAllTags it=$it,th=${Thread.currentThread().name}")
                if (it.code == 0) {
                    synchronized(this@OppoAdapter) {
                        // delAllTags must run before syncTags, so that the deletions it schedules
                        // are then reconciled against the server's current tag list.
                        if (isDelAllTags) {
                            delAllTags(it.data)
                        }
                        syncTags(it.data)
                        // Taken after syncTags has pruned mNeedAddTags, so only tags that still
                        // need subscribing are sent.
                        sentAddTags.addAll(mNeedAddTags)
                    }
                    subscribeTags(registerId, sentAddTags)
                } else {
                    // Wrapping a non-zero code in BaseResultException sends the chain to the error
                    // handler, skipping the later subscribe and unsubscribe calls.
                    Observable.create<BaseResultBean<String>> { emitter ->
                        emitter.onError(BaseResultException(it.code, "request getAllTags error code=${it.code}"))
                    }
                }
            }?.let {
                it.flatMap {
                    Log.e("PushAlliance", "OppoAdapter subscribeTags it=$it,th=${Thread.currentThread().name}")
                    if (it.code == 0) {
                        synchronized(this@OppoAdapter) {
                            // Only after the server confirms the subscribe do the sent tags count
                            // as added and leave the pending adds.
                            mAddSuccessTags.addAll(sentAddTags)
                            mNeedAddTags.removeAll(sentAddTags)
                            // The delete snapshot is taken only now, so deletions queued while the
                            // subscribe was in flight are sent too.
                            sentDelTags.addAll(mNeedDelTags)
                        }
                        unSubscribeTags(registerId, sentDelTags)
                    } else {
                        Observable.create<BaseResultBean<String>> { emitter ->
                            emitter.onError(BaseResultException(it.code, "request subscribeTags error code=${it.code}"))
                        }
                    }
                }?.compose(SchedulerTransformer())?.subscribe(
                        HttpObserver({
                            Log.e("PushAlliance", "OppoAdapter unSubscribeTags it=$it,th=${Thread.currentThread().name}")
                            if (it.code == 0) {
                                synchronized(this@OppoAdapter) {
                                    // A non-zero unsubscribe result skips this block, leaving the
                                    // tags in mNeedDelTags for the next sync.
                                    mAddSuccessTags.removeAll(sentDelTags)
                                    mNeedDelTags.removeAll(sentDelTags)
                                }
                            }
                        }, {
                    // The error lambda resets the guard so that later tag calls can sync again.
                    isGetTags = false
                    Log.e("PushAlliance", "OppoAdapter err=$it,th=${Thread.currentThread().name}")
                    if (it is BaseResultException) {
                        // A BaseResultException with code 11, or an HTTP error whose status is not
                        // 200, clears the token stored by OppoSpUtils.
                        if (it.code == 11) {
                            OppoSpUtils.cleanToken(context)
                        }
                    } else if (it is HttpException) {
                        if (it.code() != 200) {
                            OppoSpUtils.cleanToken(context)
                        }
                    }
                }, {
                    isGetTags = false
                    Log.d("PushAlliance", "OppoAdapter onComplete!,th=${Thread.currentThread().name}")
                }))
            }
        }
    }

    /**
     * Fetches every tag on the server and unsubscribes all of them in one request; it does not
     * read or change the local pending sets.
     */
    private fun unSubscribeAllTags(registerId: String) {
        Log.e("PushAlliance", "OppoAdapter unSubscribeAllTags call")
        pushApi.getAllTags(RegIdBodyBean(registerId))
                ?.flatMap(FunctionRespRowData())
                ?.flatMap {
                    Log.e("PushAlliance", "OppoAdapter getAllTags bean=$it")
                    if (it.tags != null && it.tags.isNotEmpty()) {
                        with(StringBuilder()) {
                            var i = 0
                            // Separators go between entries only: with three tags len is 2, so ";"
                            // follows indexes 0 and 1 and none follows the last.
                            val len = it.tags.size - 1
                            it.tags.forEach { tag ->
                                run {
                                    append(tag)
                                    if (i < len) {
                                        append(";")
                                    }
                                    i++
                                }
                            }
                            pushApi.unSubscribeTags(SubTagBodyBean(registerId, toString()))
                        }
                    } else {
                        // An empty server list ends in the error lambda with code 0, which does
                        // not match code 11, so the token stays.
                        Observable.create<BaseResultBean<String>> { emitter ->
                            emitter.onError(BaseResultException(0, "getAllTags data field is null"))
                        }
                    }
                }
                ?.compose(SchedulerTransformer())
                ?.subscribe(HttpObserver({ bean ->
                    Log.e("PushAlliance", "OppoAdapter unSubscribeAllTags bean=$bean")
                    // Unlike requestAllTags, any non-zero code in the final result clears the
                    // stored token here.
                    if (bean.code != 0) {
                        OppoSpUtils.cleanToken(context)
                    }
                }, {
                    Log.e("PushAlliance", "OppoAdapter unSubscribeAllTags err=$it")
                    if (it is BaseResultException) {
                        if (it.code == 11) {
                            OppoSpUtils.cleanToken(context)
                        }
                    } else if (it is HttpException) {
                        if (it.code() != 200) {
                            OppoSpUtils.cleanToken(context)
                        }
                    }
                }))
    }

    /**
     * An empty set yields a ready-made code-0 result without a network call, so the chain moves on
     * to the unsubscribe step as if it had succeeded.
     */
    private fun subscribeTags(registerId: String, tags: HashSet<String>): Observable<BaseResultBean<String>> {
        return if (tags.isEmpty()) {
            Observable.just(BaseResultBean<String>(0, data = null, message = "没有订阅tag！"))
        } else {
            val strTags = getStrByTags(tags)
            pushApi.subscribeTags(SubTagBodyBean(registerId, strTags))
        }
    }

    /**
     * Same shortcut as subscribeTags; with nothing to delete the chain completes without an
     * unsubscribe request.
     */
    private fun unSubscribeTags(registerId: String, tags: HashSet<String>): Observable<BaseResultBean<String>> {
        return if (tags.isEmpty()) {
            Observable.just(BaseResultBean<String>(0, data = null, message = "没有取消tag！"))
        } else {
            val strTags = getStrByTags(tags)
            pushApi.unSubscribeTags(SubTagBodyBean(registerId, strTags))
        }
    }

    /**
     * Example: {"a","b"} builds "a;b;" and the final character is cut, giving "a;b". Callers pass
     * only non-empty sets; with an empty one the substring end would be -1 and throw.
     */
    private fun getStrByTags(tags: HashSet<String>): String {
        val sb = StringBuilder()
        with(sb) {
            tags.iterator().forEach {
                append(it)
                append(";")
            }
        }
        return sb.substring(0, sb.length - 1)
    }

    /**
     * Clears both pending sets before loading the server's tags as deletions, so adds queued
     * before cleanAllTags are dropped.
     */
    private fun delAllTags(bean: OppoTagBean?) {
        mNeedDelTags.clear()
        mNeedAddTags.clear()
        if (bean?.tags != null && bean.tags.isNotEmpty()) {
            bean.tags.forEach { mNeedDelTags.add(it.tag) }
        }
    }

    /**
     * Rebuilds mAddSuccessTags from the server list, then trims the pending sets in three steps.
     * Each step removes whatever FilterTagUtils returns for that pair of sets, and those helpers
     * decide which tags they are. The order matters: the last step compares deletions with pending
     * adds that were already trimmed against the server list.
     */
    private fun syncTags(bean: OppoTagBean?) {
        mAddSuccessTags.clear()
        if (bean?.tags != null && bean.tags.isNotEmpty()) {
            bean.tags.forEach { mAddSuccessTags.add(it.tag) }
        }

        //不再添加重复的tag
        Log.e("PushAlliance", "OppoAdapter start needAddTags=$mNeedAddTags")
        val filterTags = FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags)
        mNeedAddTags.removeAll(filterTags)

        //不需要处理-->需要删除但是原先不存在的tag
        Log.e("PushAlliance", "OppoAdapter end needAddTags=$mNeedAddTags")
        Log.e("PushAlliance", "OppoAdapter start1 needDelTags=$mNeedDelTags")
        val noFilterTags = FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags)
        mNeedDelTags.removeAll(noFilterTags)

        //同时已添加-->已取消订阅但是不需要删除的tag
        Log.e("PushAlliance", "OppoAdapter end1 needDelTags=$mNeedDelTags")
        Log.e("PushAlliance", "OppoAdapter start2 needDelTags=$mNeedDelTags")
        val filterTags2 = FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags)
        mNeedDelTags.removeAll(filterTags2)
        Log.e("PushAlliance", "OppoAdapter end2 needDelTags=$mNeedDelTags")
    }

    /**
     * SDK callbacks for register and unregister; they change isRegister and start tag syncs
     * without taking the adapter's lock.
     */
    inner class BackResultService : ICallBackResultService {
        override fun onError(p0: Int, p1: String?) {
            Log.d("PushAlliance", "OppoAdapter onError p0=$p0,p1=$p1")
            // Clearing the flag lets a later turnOnPush try to register again.
            isRegister = false
        }

        override fun onGetNotificationStatus(responseCode: Int, status: Int) {
            Log.e("PushAlliance", "OppoAdapter onGetNotificationStatus responseCode=$responseCode,pushTime=$status")
        }

        override fun onGetPushStatus(responseCode: Int, status: Int) {
            Log.e("PushAlliance", "OppoAdapter onGetPushStatus responseCode=$responseCode,status=$status")
        }

        override fun onRegister(responseCode: Int, registerId: String?) {
            Log.d("PushAlliance", "OppoAdapter onRegister thread=${Thread.currentThread().name}")
            Log.d("PushAlliance", "OppoAdapter onRegister responseCode=$responseCode")
            Log.d("PushAlliance", "OppoAdapter onRegister regId=$registerId")
            // A successful registration immediately pushes any tags queued before the SDK replied.
            if (responseCode == 0 && registerId != null) {
                requestAllTags()
            } else {
                isRegister = false
            }
        }

        override fun onSetPushTime(responseCode: Int, pushTime: String) {
            Log.e("PushAlliance", "OppoAdapter onSetPushTime responseCode=$responseCode,pushTime=$pushTime")
        }

        override fun onUnRegister(responseCode: Int) {
            Log.d("PushAlliance", "OppoAdapter onUnRegister thread=${Thread.currentThread().name}")
            Log.d("PushAlliance", "OppoAdapter onUnRegister responseCode=$responseCode")
            if (responseCode == 0) {
                //如果此时又进行注册，则重新再同步一次
                Log.d("PushAlliance", "OppoAdapter onUnRegister regId=${HeytapPushManager.getRegisterID()}")
                Log.d("PushAlliance", "OppoAdapter onUnRegister 重新再同步一次！")
                // All three sets are emptied before the sync; requestAllTags then returns at once
                // unless the SDK still reports a register ID.
                mNeedAddTags.clear()
                mNeedDelTags.clear()
                mAddSuccessTags.clear()
                requestAllTags()
            }
        }

    }
}
