/*
 * One page of rows with its page number and total, without a code or message.
 */
package com.jallenia.rxhttp_helper.entity

class RowPageList<T> {
    var pageNum = 0
    var total = 0
    var rows: List<T>? = null
}
