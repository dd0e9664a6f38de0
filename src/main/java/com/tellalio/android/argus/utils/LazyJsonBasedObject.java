/*
 * Holds a JSON tree and converts it into an object of the given class on the first get(). The
 * result is cached and the tree reference is dropped afterwards.
 */
package com.tellalio.android.argus.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

public class LazyJsonBasedObject<T> implements Lazy<T> {
    private ObjectMapper mObjectMapper;
    private JsonNode mJsonNode;
    private Class<T> mDeserializationClass;
    private T mDeserializedObject;

    private static final String LOG_TAG = "LazyJacksonObject";

    public LazyJsonBasedObject( ObjectMapper objectMapper, Class<T> deserializationClass, JsonNode jsonNode ) {
        Objects.requireNonNull( objectMapper, "Object mapper cannot be null!" );
        Objects.requireNonNull( deserializationClass, "Deserialization class cannot be null!" );
        Objects.requireNonNull( jsonNode, "Json node cannot be null!");

        mObjectMapper = objectMapper;
        mJsonNode = jsonNode;
        mDeserializationClass = deserializationClass;
    }

    @Override
    public T get() {
        // A null node means conversion has already been tried. Later calls return the cached
        // result, or null if that first conversion failed, because the finally block clears the
        // node either way and it is never retried.
        if ( mJsonNode != null ) {
            try {
                mDeserializedObject = mObjectMapper.treeToValue( mJsonNode, mDeserializationClass );
            } catch ( JsonProcessingException e ) {
                Log.e( LOG_TAG, "Could not parse json tree!", e );
            } finally {
                mJsonNode = null;
            }
        }

        return mDeserializedObject;
    }
}
