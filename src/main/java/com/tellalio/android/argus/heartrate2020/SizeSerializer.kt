/*
 * Turns an Android Size into a Gson JSON object with integer height and width properties, without
 * using the serialization context.
 */
package com.tellalio.android.argus.heartrate2020

import android.util.Size
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SizeSerializer : JsonSerializer<Size> {
    override fun serialize(
            src: Size, typeOfSrc: Type,
            context: JsonSerializationContext?
    ): JsonElement {
        val result = JsonObject()
        // For example, Size(1920, 1080) yields height 1080 and width 1920.
        result.addProperty("height", src.height)
        result.addProperty("width", src.width)
        return result
    }
}
