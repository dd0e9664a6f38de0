/*
 * When a property is set to use this serializer, Jackson calls serialize for it and writes the
 * Uri's toString() form as a JSON string.
 */
package com.tellalio.android.argus.api.model.serializers;

import android.net.Uri;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a Uri as its string form; the counterpart of {@link UriDeserializer}.
 */
public final class UriSerializer extends JsonSerializer<Uri> {

    @Override
    public void serialize(Uri value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // A null Uri is written as JSON null, so toString() is never called on null.
        if (value != null) {
            jgen.writeString(value.toString());
        } else {
            jgen.writeNull();
        }
    }
}
