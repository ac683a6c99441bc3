/*
 * Turns request failures into user-facing Chinese messages and numeric codes, and shows messages
 * through Tip. errorMsg picks its text by exception type and checks network state only for
 * unknown-host failures. errorCode reads the code string carried by HTTP-status and parse
 * exceptions and converts it to an Int.
 */
package com.jallenia.rxhttp_helper.kt

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonSyntaxException
import com.jallenia.rxhttp_helper.RxHttpManager
import com.jallenia.rxhttp_helper.Tip
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * 显示错误信息
 * @receiver Throwable
 */
fun Throwable.show() {
    errorMsg.show()
}
fun String.show(){
    Tip.show(this)
}
/**
 * 获取错误码
 *
 * * -1：其他异常
 *
 */
val Throwable.errorCode: Int
    get() = (when (this@errorCode) {
        is HttpStatusCodeException -> statusCode
        is ParseException -> errorCode
        else -> "-1"
    }).run {
        // Any code string that is not a plain integer, for example "E42", yields -1 instead of
        // throwing.
        try {
            toInt()
        } catch (e: Exception) {
            -1
        }
    }

/**
 * 错误消息，已转化为用户可理解
 *
 */
val Throwable.errorMsg: String
    get() = when (this@errorMsg) {
        is UnknownHostException -> {
            // Separates "no connection at all" from "host could not be resolved while a network is
            // up".
            if (!isNetworkConnected(RxHttpManager.mContext)) "当前无网络，请检查你的网络设置"
            else "网络连接不可用，请稍后重试！"
        }
        is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> {
            "连接超时,请稍后再试"
        }
        is ConnectException -> {
            "网络不给力，请稍候重试！"
        }
        is HttpStatusCodeException -> {
            "Http状态码异常"
        }
        is JsonSyntaxException -> {
            "数据解析失败,请检查数据是否正确"
        }
        is ParseException -> {
            "${message ?: errorCode}"
        }
        else -> {
            "${message ?: toString()}"
        }
    }

private fun isNetworkConnected(context: Context): Boolean {
    val mConnectivityManager = context
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mNetworkInfo = mConnectivityManager.activeNetworkInfo
    // A null active network means there is no connection, so this returns false.
    return mNetworkInfo?.isAvailable ?: false
}
