/*
 * Body types mapped to lowercase JSON strings, with UNKNOWN holding null.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum BodyType
{
    UNKNOWN(null),
    REGULAR("regular"),
    ATHLETIC("athletic");

    private final String mValue;

    private BodyType(String value)
    {
        mValue = value;
    }

    /**
     * Matches case-insensitively against athletic, then regular; any other value, including null,
     * gives UNKNOWN. For example "Athletic" yields ATHLETIC.
     */
    @JsonCreator
    public static final BodyType fromStringValue(String value)
    {
        final BodyType athletic = ATHLETIC;
        if(athletic.getStringValue().equalsIgnoreCase(value))
        {
            return athletic;
        }

        final BodyType regular = REGULAR;
        if(regular.getStringValue().equalsIgnoreCase(value))
        {
            return regular;
        }

        return UNKNOWN;
    }

    @JsonValue
    public String getStringValue()
    {
        return mValue;
    }
}
