/*
 * Mirrors vivo push tags locally and drives the vivo PushClient: tag calls edit pending add and
 * delete sets, the subclass's requestAllTags performs the sync, and syncTags reconciles the sets
 * against the list vivo returns. init must run first, as it creates the sets and initialises the
 * client. Tag calls are refused until turnOnPush has been called, and they only queue until its
 * callback reports success. A cleanAllTags made before that success is held in isAllDel and
 * replayed by the callback.
 */
package com.evdanix.push.alliance.vivo

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.BasePushAdapter
import com.evdanix.push.alliance.utils.FilterTagUtils
import com.vivo.push.PushClient
import com.vivo.push.util.VivoPushException
import java.util.LinkedHashSet

/**
 * Description：Vivo推送基础Adapter
 */
abstract class VivoBaseAdapter(var context: Context) : BasePushAdapter() {

    companion object {
        const val VIVO_TAG = "VivoAdapter"
    }

    // VIVO标签集合
    protected lateinit var mNeedAddTags: LinkedHashSet<String>
    /**
     * addTags and cleanTags each take a tag out of the other pending set before queuing it.
     */
    protected lateinit var mNeedDelTags: LinkedHashSet<String>
    /**
     * Tags vivo last reported, rebuilt by syncTags; all three sets are lateinit and throw if
     * touched before init.
     */
    protected lateinit var mAddSuccessTags: LinkedHashSet<String>

    /**
     * Set as soon as turnOnPush or turnOffPush is called, before vivo answers, so repeat calls are
     * ignored; the callback then corrects it.
     */
    private var isTurnOn = false
    /**
     * True only after vivo's turn-on callback reports success; it decides whether tag calls sync
     * at once or stay queued.
     */
    private var isTurnOnPush = false
    /**
     * Set by cleanAllTags while isTurnOnPush is false, and consumed by the turn-on callback, which
     * then syncs with a delete of everything.
     */
    private var isAllDel = false // 是否需要删除全部

    /** vivo 推送开启后才能进行标签更新操作 */
    private fun checkPushOpen(): Boolean {
        if (!isTurnOnPush) {
            Log.e("PushAlliance", "VivoAdapter vivo推送功能还未打开（注：检查下Vivo推送功能是否申请）！")
        }
        return isTurnOnPush
    }

    @Throws(VivoPushException::class)
    override fun init() {
        super.init()
        Log.d("PushAlliance", "$VIVO_TAG init")
        mNeedAddTags = LinkedHashSet()
        mNeedDelTags = LinkedHashSet()
        mAddSuccessTags = LinkedHashSet()
        PushClient.getInstance(context).initialize()
    }

    override fun isSupport(): Boolean {
        return PushClient.getInstance(context).isSupport
    }

    /**
     * Pause and resume behave exactly like turning off and on, including the tag clearing on
     * turn-off.
     */
    override fun resumePush() {
        turnOnPush()
    }

    override fun pausePush() {
        turnOffPush()
    }

    override fun turnOnPush() {
        super.turnOnPush()
        Log.d("PushAlliance", "$VIVO_TAG turnOnPush isTurnOn=$isTurnOn")
        if (isTurnOn) return
        isTurnOn = true
        PushClient.getInstance(context).turnOnPush { state ->
            Log.d("PushAlliance", "$VIVO_TAG turnOnPush state=$state")
            Log.d("PushAlliance", "$VIVO_TAG turnOnPush regId=${PushClient.getInstance(context).regId}")
            // States 0 and 1 count as success; any other state puts isTurnOn back to false so a
            // later turnOnPush can retry, and isTurnOnPush is left unchanged.
            isTurnOn = state == 0 || state == 1
            if (isTurnOn) {
                isTurnOnPush = true
                if (isAllDel) {
                    isAllDel = false
                    requestAllTags(true)// 删除所有
                } else {
                    requestAllTags()// 添加标签
                }
            }
        }
    }

    override fun turnOffPush() {
        super.turnOffPush()
        Log.d("PushAlliance", "$VIVO_TAG turnOffPush isTurnOn=$isTurnOn")
        // Only acts when isTurnOn is true, and drops it at once, so tag calls are refused while
        // the turn-off is pending.
        if (!isTurnOn) return
        isTurnOn = false
        PushClient.getInstance(context).turnOffPush { state ->
            Log.d("PushAlliance", "$VIVO_TAG turnOffPush state=$state")
            // Inverted test: state 0 or 1 confirms the turn-off and yields false; any other state
            // restores isTurnOn to true.
            isTurnOn = !(state == 0 || state == 1)
            if (!isTurnOn) {
                isTurnOnPush = false
                Log.d("PushAlliance", "$VIVO_TAG turnOffPush 重新再同步一次！")
                // 清空本地所有标签
                mNeedAddTags.clear()
                mNeedDelTags.clear()
                mAddSuccessTags.clear()
                // The local sets are emptied first, so this sync runs with nothing queued to add
                // or delete, and VivoOrderAdapter's request queue is emptied with them.
                requestAllTags()
            }
        }
    }

    /** 同步各平台的标签，isDelAllTags 为 true 时删除全部 */
    abstract fun requestAllTags(isDelAllTags: Boolean = false)

    /**
     * 添加标签方法
     * @param tags 添加的标签
     */
    override fun addTags(tags: Set<String>) {
        // The tag-editing methods share this object's lock, so their set edits and the sync each
        // one starts do not interleave across threads.
        synchronized(this@VivoBaseAdapter) {
            super.addTags(tags)
            if (!isTurnOn) {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
                return
            }
            Log.d("PushAlliance", "$VIVO_TAG addTags，start mNeedAddTags=$mNeedAddTags")
            // Example: pending add {a} and delete {b}; addTags({b, c}) leaves delete {} and add
            // {a, b, c}.
            mNeedDelTags.removeAll(tags)
            mNeedAddTags.addAll(tags)
            Log.d("PushAlliance", "$VIVO_TAG addTags，end mNeedAddTags=$mNeedAddTags")
            // When turn-on is not yet confirmed the tags stay queued, and the sync started by the
            // turn-on callback picks them up.
            if (!checkPushOpen()) return
            requestAllTags()
        }
    }

    /**
     * 删除标签方法
     * @param tags 删除的标签
     */
    override fun cleanTags(tags: Set<String>) {
        synchronized(this@VivoBaseAdapter) {
            super.cleanTags(tags)
            if (!isTurnOn) {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
                return
            }
            Log.d("PushAlliance", "$VIVO_TAG cleanTags，start mNeedDelTags=$mNeedDelTags")
            mNeedAddTags.removeAll(tags)
            mNeedDelTags.addAll(tags)
            Log.d("PushAlliance", "$VIVO_TAG cleanTags，end mNeedDelTags=$mNeedDelTags")
            if (!checkPushOpen()) return
            requestAllTags()
        }
    }

    /**
     * 删除并添加标签方法
     * @param addTags 新添加的标签
     * @param delTags 删除的标签
     */
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        synchronized(this@VivoBaseAdapter) {
            super.addAndDelTags(addTags, delTags)
            if (!isTurnOn) {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
                return
            }
            Log.d("PushAlliance", "$VIVO_TAG addAndDelTags，start mNeedAddTags=$mNeedAddTags")
            // A tag in both addTags and delTags ends up in both pending sets; syncTags then keeps
            // the add only if vivo lacks the tag and the delete only if vivo has it.
            mNeedAddTags.removeAll(delTags)
            mNeedAddTags.addAll(addTags)
            Log.d("PushAlliance", "$VIVO_TAG addAndDelTags，end mNeedAddTags=$mNeedAddTags")
            Log.d("PushAlliance", "$VIVO_TAG addAndDelTags，start mNeedDelTags=$mNeedDelTags")
            mNeedDelTags.removeAll(addTags)
            mNeedDelTags.addAll(delTags)
            Log.d("PushAlliance", "$VIVO_TAG addAndDelTags，end mNeedDelTags=$mNeedDelTags")
            if (!checkPushOpen()) return
            requestAllTags()
        }
    }

    /**
     * 清除所有标签方法
     */
    override fun cleanAllTags() {
        synchronized(this@VivoBaseAdapter) {
            super.cleanAllTags()
            if (!isTurnOn) {
                Log.e("PushAlliance", "请调用turnOnPush()打开推送功能！")
                return
            }
            // Before turn-on is confirmed, the delete-all is deferred through isAllDel instead of
            // syncing now.
            if (!checkPushOpen()) {
                isAllDel = true
                return
            }
            isAllDel = false
            Log.d("PushAlliance", "$VIVO_TAG cleanAllTags")
            requestAllTags(true)
        }
    }

    /** 删除所有的tag */
    protected fun delAllTags(tags: List<String>) {
        // Replaces all pending work with deleting the given tags, dropping pending adds. Example:
        // tags [a, b] gives add {} and delete {a, b}.
        mNeedDelTags.clear()
        mNeedAddTags.clear()
        tags.forEach {
            mNeedDelTags.add(it)
        }
    }

    /**
     * 比对合并【需要标签】和【vivo已设定标签】
     * 数据来源：
     * 1、本地的 mNeedAddTags 待添加的标签集合
     * 2、本地的 mNeedDelTags 需删除的标签集合
     * 3、vivo接口拉的标签集合 = tags
     *
     * 过滤逻辑：
     * 1、生成已成功标签列表集合 mAddSuccessTags
     * 2、得到待添加的标签集合需要删除的部分 mNeedAddTags.filter(mAddSuccessTags)
     * 3、mNeedAddTags 删除掉mNeedAddTags.filter(mAddSuccessTags) mNeedAddTags-mNeedAddTags.filter(mAddSuccessTags)
     * 4、需要删除的标签的且在vivo中存在的需要删除的标签 mNeedDelTags.filter(mNeedDelTags-mAddSuccessTags)
     * 5、需要删除的标签排除掉剔除vivo中存在的需要删除的标签 mNeedDelTags-mNeedDelTags.filter(mNeedDelTags-mAddSuccessTags)
     * 6、需要删除标签中过滤掉在待添加的标签集合中待添加需要删除的部分，既在 mNeedAddTags 中并且在 mNeedDelTags 中 mNeedDelTags-mNeedAddTags.filter(mNeedDelTags)
     */
    protected fun syncTags(tags: List<String>) {
        Log.e("PushAlliance", "$VIVO_TAG start successTags=$mAddSuccessTags")
        mAddSuccessTags.clear()
        // An empty vivo list leaves mAddSuccessTags empty, so every pending delete is then dropped
        // and every pending add kept.
        if (!tags.isEmpty()) {
            mAddSuccessTags.addAll(tags)
        }
        Log.e("PushAlliance", "$VIVO_TAG end successTags=$mAddSuccessTags")
        Log.e("PushAlliance", "$VIVO_TAG start needAddTags=$mNeedAddTags")
        // Example: vivo returns [a, b], add {b, c}, delete {a, d}; b is already on vivo so add
        // becomes {c}, and d is not there so delete becomes {a}.
        val filterAddTags = FilterTagUtils.filterTags(mAddSuccessTags, mNeedAddTags)// 过滤剩余待添加需要删除部分
        mNeedAddTags.removeAll(filterAddTags)
        Log.e("PushAlliance", "$VIVO_TAG end needAddTags=$mNeedAddTags")
        Log.e("PushAlliance", "$VIVO_TAG start1 needDelTags=$mNeedDelTags")
        val nonFilterTags = FilterTagUtils.nonFilterTags(mAddSuccessTags, mNeedDelTags)// 过滤剔除vivo中存在的需要删除的标签
        mNeedDelTags.removeAll(nonFilterTags)
        Log.e("PushAlliance", "$VIVO_TAG end1 needDelTags=$mNeedDelTags")
        Log.e("PushAlliance", "$VIVO_TAG start2 needDelTags=$mNeedDelTags")
        val filterDelTags = FilterTagUtils.filterTags(mNeedAddTags, mNeedDelTags)// 过滤待添加的标签集合中待添加需要删除的部分
        mNeedDelTags.removeAll(filterDelTags)
        Log.e("PushAlliance", "$VIVO_TAG end2 needDelTags=$mNeedDelTags")
    }
}
