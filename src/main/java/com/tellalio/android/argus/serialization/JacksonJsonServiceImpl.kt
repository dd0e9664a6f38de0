/*
 * Serializes and parses JSON with Jackson, creating a fresh ObjectMapper with default settings on
 * each call. Besides the JsonService pair, it reads typed lists from either a string or an
 * ArrayNode.
 */
package com.tellalio.android.argus.serialization

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode

import java.io.IOException

class JacksonJsonServiceImpl : JsonService {

    override fun toJson(obj: Any): String {
        return ObjectMapper().writeValueAsString(obj)
    }

    override fun <T : Any> fromJson(json: String, type: Class<T>): T {
        return ObjectMapper().readValue(json, type)
    }

    fun fromJsonToDoubleList(arrayNode: ArrayNode): List<Double> {
        // The anonymous TypeReference subclass keeps the List<Double> element type, which erasure
        // would otherwise drop.
        val reader = ObjectMapper().reader(object : TypeReference<List<Double>>() {})
        var value: List<Double> = emptyList()
        try {
            value = reader.readValue<Any>(arrayNode) as List<Double>
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return value
    }

    @Throws(IOException::class)
    fun <T> listFromJson(json: String, type: TypeReference<List<T>>): List<T> {
        return ObjectMapper().readValue(json, type) as List<T>
    }
}
