package com.evdanix.push.alliance.network

import android.content.Context
import android.content.pm.PackageManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A vendor server API's base URL: the host app's manifest meta-data [key] when it is set (a run
 * points it at 127.0.0.1), else the vendor's address [default].
 */
fun baseUrl(context: Context, key: String, default: String): String =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(key) ?: default

/**
 * Retrofit with Gson and RxJava2 on [url]; each request goes through [interceptor] when given.
 */
fun retrofit(url: String, interceptor: Interceptor? = null): Retrofit = Retrofit.Builder()
    .baseUrl(url)
    .client(OkHttpClient.Builder().apply { interceptor?.let { addInterceptor(it) } }.build())
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
