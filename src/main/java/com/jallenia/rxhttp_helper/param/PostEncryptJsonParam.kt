package com.jallenia.rxhttp_helper.param

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.Method
import rxhttp.wrapper.utils.GsonUtil

/**
 * POST parameter whose JSON body is passed through encrypt before it is sent.
 */
class PostEncryptJsonParam(url: String) : JsonParam(url, Method.POST) {
    private var MEDIA_TYPE_JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * 加密
     * @return RequestBody
     */
    override fun getRequestBody(): RequestBody {
        // When there are no params, an empty string is encrypted instead of serialized JSON.
        val json = if (params == null) "" else GsonUtil.toJson(params)
        val bs = encrypt(json, "RxHttp")
        // The encrypted bytes are still labelled as JSON.
        return RequestBody.create(MEDIA_TYPE_JSON, bs!!)
    }

    private fun encrypt(content: String, password: String): ByteArray? {
        return null
    }
}
