/*
 * Writes an Integer color as an uppercase hex string with a leading "#", padded to at least six
 * digits, and writes "#000000" for null or when formatting fails. For example 0x00FF00 becomes
 * "#00FF00". An int with a nonzero alpha byte, such as 0xFF00FF00, prints all eight digits as
 * "#FF00FF00", a form ColorDeserializer can read back.
 */
package com.tellalio.android.argus.api.model.serializers;

import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Locale;

public final class ColorSerializer extends JsonSerializer<Integer> {

    @Override
    public void serialize(Integer value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        if(value != null) {
            try {
                jgen.writeString(String.format(Locale.US, "#%06X", value));
            } catch (final Throwable t) {
                Log.e(getClass().getSimpleName(), "Could not serialize date \"" + value + "\"!", t);
                jgen.writeString(String.format(Locale.US, "#%06X", 0));
            }
        } else {
            // Null is written as black rather than as JSON null.
            jgen.writeString(String.format(Locale.US, "#%06X", 0));
        }
    }
}
