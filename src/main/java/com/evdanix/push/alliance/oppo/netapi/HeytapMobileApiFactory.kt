package com.evdanix.push.alliance.oppo.netapi

import com.evdanix.push.alliance.network.baseUrl
import com.evdanix.push.alliance.network.retrofit
import okhttp3.Interceptor

object HeytapMobileApiFactory {
    /**
     * The API at the meta-data com.oppo.push.api_url; each call carries the helper's token.
     */
    fun create(tokenHelper: OppoTokenHelper): HeytapMobileApi =
        retrofit(baseUrl(tokenHelper.context, "com.oppo.push.api_url", "https://api.push.oppomobile.com/"), Interceptor {
            it.proceed(it.request().newBuilder().header("auth_token", tokenHelper.getToken()).build())
        }).create(HeytapMobileApi::class.java)
}
