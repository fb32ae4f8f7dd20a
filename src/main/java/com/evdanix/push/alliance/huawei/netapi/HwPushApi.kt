package com.evdanix.push.alliance.huawei.netapi

import com.evdanix.push.alliance.huawei.beans.ReqPushToken
import com.evdanix.push.alliance.huawei.beans.TopicResultBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Huawei's push server API (Bearer access token added by HwPushApiFactory).
 */
interface HwPushApi {
    /** The topics a push token is subscribed to. */
    @POST("v1/{appId}/topic:list")
    fun getAllTopic(@Path("appId") appId: String, @Body body: ReqPushToken): Observable<TopicResultBean>
}
