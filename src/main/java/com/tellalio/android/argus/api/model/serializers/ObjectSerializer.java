/*
 * Writes any value as a wrapper object holding "class", the runtime class's canonical name, and
 * "object", the value converted to a tree by the shared ObjectMapper. This is the shape
 * ObjectDeserializer reads back, and null is written as JSON null. For example, a model instance
 * becomes {"class":"<its canonical name>","object":{...its fields...}}.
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

public final class ObjectSerializer extends JsonSerializer<Object> {

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        if(value != null) {
            final ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put("class", value.getClass().getCanonicalName());
            // The value is turned into a JsonNode first so it can be nested under "object" inside
            // the wrapper before anything is written.
            objectNode.set("object", ObjectMapperProvider.getSharedJsonInstance().valueToTree(value));
            jgen.writeTree(objectNode);
        } else {
            jgen.writeNull();
        }
    }
}
