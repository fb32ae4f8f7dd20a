/*
 * Provides the Xiaomi push adapter through the shared PushAdapter.Factory type. The companion
 * create method is the only way to build a factory, since the constructor is private. The adapter
 * is built once, when the factory is constructed, from the context, app id and app key. Every call
 * to get returns that same instance.
 */
package com.evdanix.push.alliance.mipush

import android.content.Context

import com.evdanix.push.alliance.PushAdapter

class MiPushAdapterFactory private constructor(private val context: Context, private val appId: String, private val appKey: String, private val appSecret: String)
    : PushAdapter.Factory() {

    /**
     * Set once in init, so it never changes after construction.
     */
    private val adapter: PushAdapter

    init {
        adapter = MiPushAdapter(context, appId, appKey)
    }

    override fun get(): PushAdapter {
        return adapter
    }

    companion object {

        fun create(context: Context, appId: String, appKey: String, appSecret: String): MiPushAdapterFactory {
            return MiPushAdapterFactory(context, appId, appKey, appSecret)
        }
    }
}
