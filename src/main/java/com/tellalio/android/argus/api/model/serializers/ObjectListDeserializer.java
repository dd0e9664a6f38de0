/*
 * Reads a JSON array written by ObjectListSerializer, in which each element is a wrapper of
 * "class" and "object". Each element is rebuilt as an instance of the named model class using the
 * shared ObjectMapper. JSON null gives null, any token other than the start of an array throws
 * IOException, and an empty array gives an empty list. Elements whose class is outside the model
 * package, or that fail to load or convert, are dropped after logging, so three wrappers with one
 * bad entry give a two-element list.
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
import java.util.ArrayList;
import java.util.List;

public final class ObjectListDeserializer extends JsonDeserializer<List> {

    private static final String LOG_TAG = "ObjectArrayDeserializer";

    private static final String MODEL_PACKAGE_PREFIX = "com.tellalio.android.argus.api.model.";

    @Override
    public List deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        List result = null;
        if (jp.getCurrentToken() == JsonToken.VALUE_NULL){
            return null;
        }

        if(jp.getCurrentToken() != JsonToken.START_ARRAY) {
            throw new IOException("Unexpected token!");
        }

        // Moves past START_ARRAY onto the first element, or onto END_ARRAY when the array is
        // empty.
        jp.nextToken();
        result = new ArrayList();
        while (true) {
            // A null token means the input ended before END_ARRAY; the loop stops and returns what
            // was read so far.
            if (jp.getCurrentToken() == JsonToken.END_ARRAY || jp.getCurrentToken() == null) {
                break;
            }
            // readValueAsTree leaves the parser on the element's last token, so the nextToken call
            // at the bottom of the loop is what steps to the next element or to END_ARRAY.
            JsonNode objectNode = jp.readValueAsTree();
            String clazz = objectNode.get("class").asText();
            if (clazz != null && clazz.startsWith(MODEL_PACKAGE_PREFIX)) {
                try {
                    result.add(ObjectMapperProvider.getSharedJsonInstance().treeToValue(objectNode.get("object"), Class.forName(clazz, false, ObjectListDeserializer.class.getClassLoader())));
                } catch (final Throwable t) {
                    Log.e(LOG_TAG, "Could not deserialize object!", t);
                }
            }
            jp.nextToken();
        }
        return result;
    }
}
