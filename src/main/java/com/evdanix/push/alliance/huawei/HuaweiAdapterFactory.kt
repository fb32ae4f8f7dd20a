/*
 * Creates the PushAdapter factory for the Huawei channel from OAuth client credentials. The
 * adapter is built once, during construction.
 */
package com.evdanix.push.alliance.huawei

import android.content.Context
import com.evdanix.push.alliance.PushAdapter

class HuaweiAdapterFactory private constructor(private val context: Context, private val oa2ClientId: String, private val oa2ClientSecret: String) :
    PushAdapter.Factory() {

    companion object {
        /**
         * This is the only way to get a factory, because the constructor is private. Each call
         * creates a new factory and a new adapter.
         */
        fun create(context: Context, oa2ClientId: String, oa2ClientSecret: String): HuaweiAdapterFactory {
            return HuaweiAdapterFactory(context, oa2ClientId, oa2ClientSecret)
        }
    }

    private val adapter:PushAdapter

    init {
        adapter = HuaweiAdapter(context,oa2ClientId, oa2ClientSecret)
    }


    /**
     * Each call returns the adapter built in init, never a new one.
     */
    override fun get(): PushAdapter {
        return adapter
    }

}
