/*
 * Unwraps a standard Response envelope. The body is converted as Response<mType>, and data is
 * returned only when code equals "1000" and data is non-null. Otherwise a ParseException carries
 * the code and msg.
 */
package com.jallenia.rxhttp_helper.parser

import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

/**
 * 标准Response结果的解析器，只返回我们需要的data部分，如果code失败，则抛出异常
 */
open class ResponseParser<T> : AbstractParser<T> {
    protected constructor() {}
    constructor(type: Type) : super(type)
    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val type: Type = ParameterizedTypeImpl[com.jallenia.rxhttp_helper.entity.Response::class.java, mType]
        val data: com.jallenia.rxhttp_helper.entity.Response<T> = Converter.convert<Any>(response, type) as com.jallenia.rxhttp_helper.entity.Response<T>
        var t = data.data
        // For String results, a missing data falls back to msg, so a success reply with only a
        // message still yields a value.
        if (t == null && mType == String::class.java) {
            t = data.msg as T?
        }
        return if (data.code == "1000" && t != null) {
            t
        } else {
            throw ParseException(data.code.toString(), data.msg, response)
        }
    }
}
