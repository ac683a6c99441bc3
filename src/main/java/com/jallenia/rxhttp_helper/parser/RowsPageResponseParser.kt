/*
 * Parses a paged list envelope as NewRowsResponse<mType>. When code is "1000", it copies pageNum,
 * total and rows into a new RowPageList.
 */
package com.jallenia.rxhttp_helper.parser

import com.jallenia.rxhttp_helper.entity.NewRowsResponse
import com.jallenia.rxhttp_helper.entity.RowPageList
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser

/**
 * 分页列表Response结果的解析器，返回rows分页数据，如果code失败，则抛出异常
 */
open class RowsPageResponseParser<T> :
    AbstractParser<RowPageList<T>> {
    protected constructor() {}

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): RowPageList<T> {
        val type: Type = ParameterizedTypeImpl[NewRowsResponse::class.java, mType]
        val data= convert(response,type) as NewRowsResponse<T>
        val t = data.rows
        // Success needs non-null rows. An empty rows list still passes, while null rows or any
        // other code throw a ParseException with the code and msg.
        return if (data.code== "1000" && t != null) {
            val pageList: RowPageList<T> = RowPageList()
            pageList.pageNum=data.pageNum
            pageList.total=data.total
            pageList.rows=data.rows
            pageList
        } else {
            throw ParseException(data.code.toString(), data.msg, response)
        }
    }
}
