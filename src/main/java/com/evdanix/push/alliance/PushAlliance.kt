/*
 * Acts as the single process-wide push entry point. On first construction it reads the device
 * brand and the app's manifest meta-data, builds the matching vendor factory, and afterwards
 * forwards each PushAdapter call to the adapter that factory returns. When no vendor matches, the
 * factory stays null: most calls then log an error and return, init does nothing and isSupport
 * reports false. Callers obtain the object through getInstance, and only the application context
 * is kept.
 */
package com.evdanix.push.alliance

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import com.evdanix.push.alliance.huawei.HuaweiAdapterFactory
import com.evdanix.push.alliance.meizu.MeiZuPushAdapterFactory
import com.evdanix.push.alliance.mipush.MiPushAdapterFactory
import com.evdanix.push.alliance.oppo.OppoAdapterFactory
import com.evdanix.push.alliance.utils.SystemUtil
import com.evdanix.push.alliance.vivo.VivoAdapterFactory
import com.vivo.push.util.VivoPushException
import java.util.Locale

class PushAlliance private constructor(context: Context) : PushAdapter{

    /**
     * Null when the brand matched no vendor; it is set once during construction and not reassigned
     * afterwards.
     */
    private var factory: PushAdapter.Factory? = null

    init {
        // Passes the application context, so the singleton does not hold on to an Activity.
        factory = pushFactory(context.applicationContext)
    }

    companion object {

        const val TAG = "PushAlliance"

        const val IN_ACTION_PUSH = "com.alliance.push.RECEIVE"

        /**
         * Volatile so that threads reading it outside the lock see the instance written inside it.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PushAlliance? = null

        /**
         * Uses double-checked locking, so only the first caller's context decides which factory is
         * built. Later calls ignore their argument and return the same object.
         */
        fun getInstance(context: Context): PushAlliance{
            if( instance == null){
                 synchronized(PushAlliance::class.java){
                     if ( instance == null){
                         instance = PushAlliance(context)
                     }
                 }
            }
            return instance!!
        }
    }

    /**
     * Guard shared by the forwarding methods. It logs an error and returns false when no factory
     * was built.
     */
    private fun checkDevicePush(): Boolean {
        if (factory == null) {
            Log.e(TAG, "未找到推送适配器，不支持推送功能！")
            return false
        }else{
            return true
        }
    }

    /**
     * Lowercases the brand with the default locale and matches it against the Origin aliases. For
     * example, brand "OPPO" becomes "oppo" and selects the Oppo factory, while a brand with no
     * branch, including "other", leaves the result null.
     */
    private fun pushFactory(context: Context): PushAdapter.Factory? {
        var instance: PushAdapter.Factory? = null
        val brand = SystemUtil.getDeviceBrand().toLowerCase(Locale.getDefault())
        val info: ApplicationInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        Log.d(TAG, "brand=$brand")
        when (brand) {
            Origin.OPPO.toString() -> {
                Log.d(TAG, "Create the oppo adapter.")
                // Each credential has every occurrence of "duia-" removed; a missing key gives the
                // supplied default.
                val appId: String = info.metaData.getString("com.oppo.push.app_id", "").replace("duia-", "")
                val appKey: String = info.metaData.getString("com.oppo.push.app_key", "").replace("duia-", "")
                val appSecret: String = info.metaData.getString("com.oppo.push.app_secret", "").replace("duia-", "")
                val masterSecret: String = info.metaData.getString("com.oppo.push.app_master_secret", "").replace("duia-", "")
                instance = OppoAdapterFactory.create( context.applicationContext,appId, appKey,appSecret, masterSecret)
            }
            Origin.VIVO.toString() -> {
                Log.d(TAG, "Create the vivo adapter.")
                // The vivo app id is read as an int and turned into text, so a missing key yields
                // "0". The vivo key and secret are passed on without the prefix removal used in
                // the other branches.
                val appId = info.metaData.getInt("com.vivo.push.app_id").toString()
                val apiKey: String = info.metaData.getString("com.vivo.push.api_key", "")
                val appSecret: String = info.metaData.getString("com.vivo.push.app_secret", "")
                instance = VivoAdapterFactory.create(context.applicationContext,appId, apiKey,appSecret)
            }
            // Devices reporting either "huawei" or "honor" both use the Huawei factory.
            Origin.HUAWEI.toString(),"honor" -> {
                Log.d(TAG, "Create the huawei adapter.")
                val appId: String = info.metaData.getString("com.huawei.push.oa2_client_id", "").replace("duia-", "")
                val appSecret: String = info.metaData.getString("com.huawei.push.oa2_client_secret", "").replace("duia-", "")
                instance = HuaweiAdapterFactory.create(context.applicationContext,appId, appSecret)
            }
            Origin.XIAOMI.toString() -> { //Xiaomi配置信息
                Log.d(TAG, "Create the xiaomi adapter.")
                val appId: String = info.metaData.getString("com.xiaomi.push.app_id", "").replace("duia-", "")
                val appKey: String = info.metaData.getString("com.xiaomi.push.app_key", "").replace("duia-", "")
                val appSecret: String = info.metaData.getString("com.xiaomi.push.app_secret", "").replace("duia-", "")
                instance = MiPushAdapterFactory.create(context.applicationContext,appId, appKey, appSecret)
            }
            Origin.MEIZU.toString() -> { //Meizu配置信息
                Log.d(TAG, "Create the meizu adapter.")
                val appId: String = info.metaData.getString("com.meizu.push.app_id", "").replace("duia-", "")
                val appKey: String = info.metaData.getString("com.meizu.push.app_key", "").replace("duia-", "")
                val appSecret: String = info.metaData.getString("com.meizu.push.app_secret", "").replace("duia-", "")
                instance = MeiZuPushAdapterFactory.create(context.applicationContext,appId, appKey, appSecret)
            }
        }
        return instance
    }

    /**
     * Each forwarding method follows the same steps: it returns early through checkDevicePush,
     * then asks the factory for its adapter and passes the call on.
     */
    override fun addAndDelTags(addTags: Set<String>, delTags: Set<String>) {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.addAndDelTags(addTags, delTags)
            }
        }
    }

    override fun addTags(tags: Set<String>) {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.addTags(tags)
            }
        }
    }

    override fun cleanAllTags() {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.cleanAllTags()
            }
        }
    }

    override fun cleanTags(tags: Set<String>) {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.cleanTags(tags)
            }
        }
    }

    override fun destroy() {
        if( !checkDevicePush()){
            return
        }else{
            // This log line calls get() before the forwarded call does, so the factory is asked
            // twice here.
            Log.d(TAG, "destroy ${factory?.get()}")
            factory?.run {
                this.get()?.destroy()
            }
        }
    }

    /**
     * Unlike the other forwards, this skips checkDevicePush, so with no factory it returns without
     * logging an error. A VivoPushException thrown by the adapter reaches the caller.
     */
    @Throws(VivoPushException::class)
    override fun init() {
        Log.d(TAG, "init ${factory?.get()}")
        factory?.run {
            this.get()?.init()
        }
    }

    override fun isSupport(): Boolean {
        // Returns false both when no factory exists and when the adapter itself reports no
        // support.
        return factory?.get()?.isSupport()?:false
    }

    override fun pausePush() {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.pausePush()
            }
        }
    }

    override fun resumePush() {
        if( !checkDevicePush()){
            return
        }else{
            factory?.run {
                this.get()?.resumePush()
            }
        }
    }

    override fun turnOffPush() {
        if( !checkDevicePush()){
            return
        }else{
            // As in destroy, the log asks the factory for the adapter once more before forwarding.
            Log.d(TAG, "turnOffPush ${factory?.get()}")
            factory?.run {
                this.get()?.turnOffPush()
            }
        }
    }

    override fun turnOnPush() {
        if( !checkDevicePush()){
            return
        }else{
            Log.d(TAG, "turnOnPush ${factory?.get()}")
            factory?.run {
                this.get()?.turnOnPush()
            }
        }
    }
}
