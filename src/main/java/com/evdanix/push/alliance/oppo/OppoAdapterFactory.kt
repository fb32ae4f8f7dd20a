/*
 * Builds one OppoAdapter from the context and four credential strings, then returns that same
 * instance on every get() call. The private constructor makes create() the only way to obtain a
 * factory.
 */
package com.evdanix.push.alliance.oppo

import android.content.Context
import com.evdanix.push.alliance.PushAdapter

class OppoAdapterFactory private constructor(private val context: Context,
                                             private val appId: String,
                                             private val appKey: String,
                                             private val appSecret: String,
                                             private val appMasterSecret:String,
) : PushAdapter.Factory() {
    /**
     * Built eagerly with the factory, so the credentials are fixed once.
     */
    private val adapter = OppoAdapter(context, appId, appKey, appSecret, appMasterSecret)

    override fun get(): PushAdapter = adapter

    companion object {
        fun create(context: Context, appId: String,
                   appKey: String,
                   appSecret: String,
                   appMasterSecret:String) = OppoAdapterFactory(context, appId, appKey, appSecret, appMasterSecret)
    }
}
