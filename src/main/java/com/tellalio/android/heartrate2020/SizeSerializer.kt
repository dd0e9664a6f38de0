/*
 * Gson serializer that writes an android.util.Size as a JSON object with numeric height and width
 * properties, so 1920x1080 becomes {"height":1080,"width":1920}.
 */
package com.tellalio.android.heartrate2020

import android.util.Size
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SizeSerializer : JsonSerializer<Size> {
    /**
     * The context is unused; the object is built directly from the two dimensions.
     */
    override fun serialize(src: Size, typeOfSrc: Type, context: JsonSerializationContext?): JsonElement {
        val obj = JsonObject()
        obj.addProperty("height", src.height)
        obj.addProperty("width", src.width)
        return obj
    }
}
