/*
 * Declares the JSON conversion contract that the Gson and Jackson implementations fulfil.
 */
package com.tellalio.android.argus.serialization

interface JsonService {

    fun toJson(obj: Any): String

    fun <T : Any> fromJson(json: String, type: Class<T>): T
}
