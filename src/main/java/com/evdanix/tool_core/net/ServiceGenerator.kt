/*
 * Keeps one Retrofit for the login server and builds a new one whenever the wanted base URL
 * differs from the cached instance's. A change to baseUrl therefore takes effect on the next
 * getService call.
 */
package com.evdanix.tool_core.net

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.ApplicationsHelper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ServiceGenerator {
    /** The login server; null reads the string resource login_api_base_url. */
    @JvmStatic
    var baseUrl: String? = null
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T> getService(api: Class<T>): T {
        // An explicit baseUrl takes precedence over the resource value.
        val url = baseUrl ?: ApplicationsHelper.context().getString(R.string.login_api_base_url)
        var r = retrofit
        if (r == null || r.baseUrl().toString() != url) {
            // Connecting and reading each give up after 5 seconds.
            val client = OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()
            r = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            retrofit = r
        }
        return r!!.create(api)
    }
}
