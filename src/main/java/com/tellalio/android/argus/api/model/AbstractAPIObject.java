package com.tellalio.android.argus.api.model;

import android.os.Parcelable;

import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

/**
 * All objects used with {@link API} such as POJO beans must be extend from this class.
 * It is responsible for Jackson JSON handling.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public abstract class AbstractAPIObject implements APIObject, Serializable, Parcelable
{
    /**
     * Gets the shared json object mapper instance which is safe to be shared among other threads or sessions.
     *
     * @return a shared jackson mapper instance
     */
    protected static final ObjectMapper getSharedObjectMapper()
    {
        // Subclasses share this one mapper. The class-level NON_NULL rule leaves null fields out
        // of the JSON instead of writing them as null.
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /**
     * Receives unknown JSON key/value pairs and ignores them.
     */
    @JsonAnySetter
    protected void handleUnknownJsonKeyValuePair(String key, Object value)
    {
    }

    /**
     * Returns 0, so no subclass reports file descriptors in its parcel contents.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
