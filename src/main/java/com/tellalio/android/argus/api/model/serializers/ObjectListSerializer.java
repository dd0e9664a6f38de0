/*
 * Writes a list as a JSON array in which every element is wrapped as an object with "class", the
 * element's canonical class name, and "object", the element converted to a tree by the shared
 * ObjectMapper. The runtime class is recorded per element, so a list that mixes types keeps each
 * element's type for ObjectListDeserializer. A null list is written as JSON null and an empty list
 * as an empty array.
 */
package com.tellalio.android.argus.api.model.serializers;

import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;

public final class ObjectListSerializer extends JsonSerializer<List> {

    @Override
    public void serialize(List value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        if (value != null) {
            // The size is passed to the generator as a hint; the elements are still written one by
            // one below.
            jgen.writeStartArray(value.size());
            for (final Object object: value) {
                final ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
                objectNode.put("class", object.getClass().getCanonicalName());
                objectNode.set("object", ObjectMapperProvider.getSharedJsonInstance().valueToTree(object));
                jgen.writeTree(objectNode);
            }
            jgen.writeEndArray();
        } else {
            jgen.writeNull();
        }
    }
}
