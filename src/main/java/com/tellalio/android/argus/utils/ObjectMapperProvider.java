package com.tellalio.android.argus.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;

/**
 * Shared Jackson mappers: JSON for the server and stored JSON text, Smile (binary JSON) for
 * parcels, bundles and local caches. Both are thread-safe once configured, so one instance of each
 * serves the whole process.
 */
public final class ObjectMapperProvider {

    private static final ObjectMapper JSON_INSTANCE = configure(new ObjectMapper());
    private static final ObjectMapper SMILE_INSTANCE = configure(new ObjectMapper(new SmileFactory()));

    private ObjectMapperProvider() {
    }

    public static ObjectMapper getSharedJsonInstance() {
        return JSON_INSTANCE;
    }

    public static ObjectMapper getSharedSmileInstance() {
        return SMILE_INSTANCE;
    }

    /**
     * True when the object can be written by the shared Smile mapper (null writes as null).
     */
    public static boolean isWritableByObjectMapper(Object object) {
        if (object == null) {
            return true;
        }
        try {
            SMILE_INSTANCE.writeValueAsBytes(object);
            return true;
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    private static ObjectMapper configure(ObjectMapper mapper) {
        // Server objects and stored data carry more fields than the models declare; those are
        // skipped instead of failing the whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
