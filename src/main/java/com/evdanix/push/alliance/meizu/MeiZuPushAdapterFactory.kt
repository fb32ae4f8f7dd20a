/*
 * Creates the PushAdapter factory for the Meizu channel. The adapter is built once in init from
 * the context, appId and appKey. Every get() returns that same instance, and the private
 * constructor leaves create as the only entry point.
 */
package com.evdanix.push.alliance.meizu

import android.content.Context
import com.evdanix.push.alliance.PushAdapter

class MeiZuPushAdapterFactory private constructor(private val context: Context, private val appId: String, private val appKey: String, private val appSecret: String) :
    PushAdapter.Factory() {

    companion object {
        fun create(context: Context, appId: String, appKey: String, appSecret: String): MeiZuPushAdapterFactory {
            return MeiZuPushAdapterFactory(context, appId, appKey, appSecret)
        }
    }

    private val adapter:PushAdapter

    init {
        adapter = MeiZuPushAdapter(context,appId, appKey)
    }


    override fun get(): PushAdapter {
        return adapter
    }

}
