/*
 * Declares the three tag calls: reading all tags of a registration id, and subscribing or
 * unsubscribing tags. Each reply is wrapped in BaseResultBean, which FunctionRespRowData can turn
 * into its data or a BaseResultException.
 */
package com.evdanix.push.alliance.oppo.netapi

import com.evdanix.push.alliance.oppo.beans.BaseResultBean
import com.evdanix.push.alliance.oppo.beans.OppoTagBean
import com.evdanix.push.alliance.oppo.beans.RegIdBodyBean
import com.evdanix.push.alliance.oppo.beans.SubTagBodyBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Oppo's push server tag API (auth_token header added by HeytapMobileApiFactory); tags go as "a;b".
 */
interface HeytapMobileApi {
    @POST("server/v1/tags/get_all")
    fun getAllTags(@Body body: RegIdBodyBean): Observable<BaseResultBean<OppoTagBean>>

    @POST("server/v1/tags/subscribe")
    fun subscribeTags(@Body body: SubTagBodyBean): Observable<BaseResultBean<String>>

    /**
     * Same body shape as subscribe; the reply data is a String.
     */
    @POST("server/v1/tags/unsubscribe")
    fun unSubscribeTags(@Body body: SubTagBodyBean): Observable<BaseResultBean<String>>
}
