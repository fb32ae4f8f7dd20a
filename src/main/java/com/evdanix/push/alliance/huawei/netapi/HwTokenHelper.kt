package com.evdanix.push.alliance.huawei.netapi

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.huawei.beans.AuthTokenBean
import com.evdanix.push.alliance.huawei.utils.HwSpUtils
import com.evdanix.push.alliance.network.HttpObserver
import com.evdanix.push.alliance.network.SchedulerTransformer
import com.evdanix.push.alliance.network.baseUrl
import com.evdanix.push.alliance.network.retrofit
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Huawei's OAuth 2.0 client-credentials access token (server at the meta-data
 * com.huawei.push.oauth_url), kept by HwSpUtils.
 */
class HwTokenHelper(val context: Context, private val clientId: String, private val clientSecret: String) {

    interface AuthApi {
        @FormUrlEncoded
        @POST("oauth2/v3/token")
        fun token(@Field("grant_type") grantType: String, @Field("client_id") clientId: String,
                  @Field("client_secret") clientSecret: String): Observable<AuthTokenBean>
    }

    private val api = retrofit(baseUrl(context, "com.huawei.push.oauth_url", "https://oauth-login.cloud.huawei.com/"))
        .create(AuthApi::class.java)

    private fun fetch() = api.token("client_credentials", clientId, clientSecret)
        .doOnNext { HwSpUtils.saveToken(context, it.access_token) }

    /** Fetches a new token in the background. */
    fun requestToken() {
        fetch().compose(SchedulerTransformer()).subscribe(HttpObserver(Consumer {
            Log.d("PushAlliance", "HwTokenHelper requestToken $it")
        }, Consumer { Log.e("PushAlliance", "HwTokenHelper requestToken err=$it") }))
    }

    /** The kept token, or else a new one fetched on the calling (API call's) thread. */
    fun getToken(): String = HwSpUtils.getToken(context) ?: fetch().blockingFirst().access_token
}
