package com.evdanix.push.alliance.huawei.netapi

import com.evdanix.push.alliance.network.baseUrl
import com.evdanix.push.alliance.network.retrofit
import okhttp3.Interceptor

object HwPushApiFactory {
    /**
     * The API at the meta-data com.huawei.push.api_url; each call carries the helper's token.
     */
    fun create(tokenHelper: HwTokenHelper): HwPushApi =
        retrofit(baseUrl(tokenHelper.context, "com.huawei.push.api_url", "https://push-api.cloud.huawei.com/"), Interceptor {
            it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${tokenHelper.getToken()}").build())
        }).create(HwPushApi::class.java)
}
