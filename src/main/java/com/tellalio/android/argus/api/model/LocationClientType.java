/*
 * Maps the location client setting to and from its JSON string, "google" or "native".
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LocationClientType {
    GOOGLE("google"), NATIVE("native");

    private final String mValue;

    LocationClientType(final String aValue){
        mValue = aValue;
    }

    public @JsonCreator
    static final LocationClientType fromStringValue(final String aValue){
        // Only "google" in any case picks GOOGLE, so "Google" does; "gps", "native" or null all
        // fall back to NATIVE.
        return GOOGLE.getStringValue().equalsIgnoreCase(aValue) ? GOOGLE : NATIVE;
    }

    public @JsonValue String getStringValue(){
        return mValue;
    }
}
