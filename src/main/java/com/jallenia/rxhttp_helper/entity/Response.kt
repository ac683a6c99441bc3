/*
 * Server answer wrapper: code, message and a data payload of type T.
 */
package com.jallenia.rxhttp_helper.entity

class Response<T> {
    var code: String? = null
    var msg: String? = null
    var data: T? = null
}
