/*
 * Wraps one VivoOrderAdapter, built from the context when the factory is constructed, and returns
 * that same instance from every get call; the private constructor makes create the only way to
 * obtain a factory.
 */
package com.evdanix.push.alliance.vivo

import android.content.Context
import com.evdanix.push.alliance.PushAdapter

/**
 * Description：VIVO 推送工厂类
 */
class VivoAdapterFactory private constructor(private val context: Context,
                                             private val appId: String,
                                             private val appKey: String,
                                             private val appSecret: String) : PushAdapter.Factory() {

    override fun get(): PushAdapter = adapter

    private val adapter: PushAdapter = VivoOrderAdapter(context)

    companion object {
        fun create(context: Context, appId: String,
                   appKey: String, appSecret: String): VivoAdapterFactory {
            return VivoAdapterFactory(context, appId, appKey, appSecret)
        }
    }
}
