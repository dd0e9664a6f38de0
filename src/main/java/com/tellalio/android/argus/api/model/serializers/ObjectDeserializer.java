/*
 * Reads an object written by ObjectSerializer: a JSON wrapper whose "class" field holds a fully
 * qualified class name and whose "object" field holds the value. The class is loaded through this
 * class's loader without running its static initializers. The "object" subtree is then converted
 * to that type with the shared ObjectMapper.
 */
package com.tellalio.android.argus.api.model.serializers;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public final class ObjectDeserializer extends JsonDeserializer<Object> {

    private static final String LOG_TAG = "ObjectDeserializer";

    /**
     * Only class names under this prefix are loaded; any other name leaves the result null and no
     * load is attempted.
     */
    private static final String MODEL_PACKAGE_PREFIX = "com.tellalio.android.argus.api.model.";

    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        Object result = null;
        if (jp.getCurrentToken() == JsonToken.VALUE_NULL){
            return null;
        }

        // Consumes the whole wrapper from the parser, so the caller continues after it whatever
        // the outcome.
        JsonNode objectNode = jp.readValueAsTree();
        String clazz = objectNode.get("class").asText();
        if(clazz != null && clazz.startsWith(MODEL_PACKAGE_PREFIX)) {
            try {
                // Any class-loading or conversion failure is logged, and the method returns null
                // instead of throwing.
                result = ObjectMapperProvider.getSharedJsonInstance().treeToValue(objectNode.get("object"), Class.forName(clazz, false, ObjectDeserializer.class.getClassLoader()));
            } catch (final Throwable t) {
                Log.e(LOG_TAG, "Could not deserialize object!", t);
            }
        }
        return result;
    }
}
