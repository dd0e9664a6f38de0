/*
 * Converts objects to and from JSON with Gson. Every call builds a new default Gson instance, so
 * no configuration or state is shared between calls.
 */
package com.tellalio.android.argus.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GsonJsonServiceImpl : JsonService {

    fun toJsonObject(obj: Any): JsonObject {
        val gson = GsonBuilder().create()
        // asJsonObject needs obj to serialize to a JSON object; if obj serializes to an array or a
        // primitive, Gson throws instead.
        return gson.toJsonTree(obj).asJsonObject
    }

    override fun toJson(obj: Any): String {
        val gson = GsonBuilder().create()
        return gson.toJson(obj)
    }

    override fun <T : Any> fromJson(json: String, type: Class<T>): T {
        val gson = GsonBuilder().create()
        return gson.fromJson(json, type)
    }

    fun <T> listFromJson(json: String, type: TypeToken<List<T>>): List<T> {
        return Gson().fromJson<Any>(json, type.type) as List<T>
    }
}
