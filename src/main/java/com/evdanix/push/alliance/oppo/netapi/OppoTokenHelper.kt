/*
 * Gets and keeps the auth token that HeytapMobileApiFactory's interceptor puts on every tag call.
 * fetch signs, posts and saves the token. requestToken runs it in the background. getToken returns
 * the saved token, or else blocks on fetch in the caller's thread.
 */
package com.evdanix.push.alliance.oppo.netapi

import android.content.Context
import android.util.Log
import com.evdanix.push.alliance.network.HttpObserver
import com.evdanix.push.alliance.network.SchedulerTransformer
import com.evdanix.push.alliance.network.baseUrl
import com.evdanix.push.alliance.network.retrofit
import com.evdanix.push.alliance.oppo.beans.AuthTokenBean
import com.evdanix.push.alliance.oppo.beans.BaseResultBean
import com.evdanix.push.alliance.oppo.utils.OppoSpUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.security.MessageDigest

/**
 * Oppo's push server auth token, signed sha256(appKey + timestamp + masterSecret), kept by OppoSpUtils.
 */
class OppoTokenHelper(val context: Context, private val appKey: String, private val masterSecret: String) {

    /**
     * The auth call has its own interface because it is made without the auth_token header.
     */
    interface AuthApi {
        /**
         * The three fields are sent as an application/x-www-form-urlencoded body.
         */
        @FormUrlEncoded
        @POST("server/v1/auth")
        fun auth(@Field("app_key") appKey: String, @Field("sign") sign: String,
                 @Field("timestamp") timestamp: String): Observable<BaseResultBean<AuthTokenBean>>
    }

    /**
     * Same base URL meta-data as the tag API, but built without an interceptor, since this call is
     * what produces the token that interceptor needs.
     */
    private val api = retrofit(baseUrl(context, "com.oppo.push.api_url", "https://api.push.oppomobile.com/"))
        .create(AuthApi::class.java)

    private fun fetch(): Observable<String> {
        // Millisecond time as decimal text; the same string is hashed and sent, so the server can
        // recompute the sign.
        val timestamp = System.currentTimeMillis().toString()
        // The SHA-256 digest is 32 bytes, and each byte becomes two lowercase hex digits, giving a
        // 64-character sign.
        val sign = MessageDigest.getInstance("SHA-256").digest((appKey + timestamp + masterSecret).toByteArray())
            .joinToString("") { "%02x".format(it) }
        // A reply code other than 0, or no data, becomes a BaseResultException. A null auth_token
        // is mapped to "", and the value is saved before it is emitted.
        return api.auth(appKey, sign, timestamp).flatMap(FunctionRespRowData())
            .map { it.auth_token.orEmpty() }
            .doOnNext { OppoSpUtils.saveToken(context, it) }
    }

    /** Fetches a new token in the background. */
    fun requestToken() {
        // The request runs on io and the log runs on the main thread. Errors are only logged.
        fetch().compose(SchedulerTransformer()).subscribe(HttpObserver(Consumer {
            Log.d("PushAlliance", "OppoTokenHelper requestToken ok")
        }, Consumer { Log.e("PushAlliance", "OppoTokenHelper requestToken err=$it") }))
    }

    /** The kept token, or else a new one fetched on the calling (API call's) thread. */
    fun getToken(): String = OppoSpUtils.getToken(context) ?: fetch().blockingFirst()
}
