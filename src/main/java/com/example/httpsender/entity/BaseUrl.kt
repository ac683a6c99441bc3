/*
 * Holds two mutable, process-wide URL strings, both starting empty.
 */
package com.example.httpsender.entity

object BaseUrl {
    @JvmField
    var update = ""
    @JvmField
    var baseUrl = ""
}
