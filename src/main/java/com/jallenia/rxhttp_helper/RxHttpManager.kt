package com.jallenia.rxhttp_helper

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object RxHttpManager {
    /**
     * lateinit: reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * JvmField compiles the token to a static field Java reads and writes without accessors.
     */
    @JvmField
    var sAccessToken: String? = null

    /**
     * Stores the context it is given. StartTest expects MyApplication.instance here.
     */
    @JvmStatic
    fun init(context: Context) {
        mContext = context
    }

    /**
     * 默认的 OkHttpClient.Builder
     */
    @JvmStatic
    fun getRxHttpBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
}
