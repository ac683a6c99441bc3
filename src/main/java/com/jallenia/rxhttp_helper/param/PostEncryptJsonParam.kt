/*
 * Sends POST parameters as an AES-encrypted JSON body. getRequestBody serializes the params with
 * Gson, then encrypt turns that text into the bytes sent under a JSON media type.
 */
package com.jallenia.rxhttp_helper.param

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.Method
import rxhttp.wrapper.utils.GsonUtil

class PostEncryptJsonParam(url: String) : JsonParam(url, Method.POST) {
    private var MEDIA_TYPE_JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * 加密
     * @return RequestBody
     */
    override fun getRequestBody(): RequestBody {
        // Null params encrypt an empty string, so the body still carries an IV and one padding
        // block.
        val json = if (params == null) "" else GsonUtil.toJson(params)
        return RequestBody.create(MEDIA_TYPE_JSON, encrypt(json, "RxHttp"))
    }

    /**
     * AES/CBC with a key from the password's SHA-256; the random IV goes before the cipher text.
     */
    private fun encrypt(content: String, password: String): ByteArray {
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.toByteArray()), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // With a 16-byte IV, a 20-byte JSON yields 16 + 32 = 48 bytes.
        return cipher.iv + cipher.doFinal(content.toByteArray())
    }
}
