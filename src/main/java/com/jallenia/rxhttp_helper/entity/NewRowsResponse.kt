/*
 * Paged server answer: code, message, one page of rows, page number and total.
 */
package com.jallenia.rxhttp_helper.entity

class NewRowsResponse<T> {
    var code: String? = null
    var msg: String? = null
    var rows: List<T>? = null
    var pageNum = 0
    var total = 0
}
