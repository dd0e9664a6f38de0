/*
 * Maps snooze kinds to and from JSON strings. Matching is case-insensitive, and anything not
 * recognised becomes UNKNOWN.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SnoozeType {
    /**
     * UNKNOWN carries null, so serializing it through getStringValue writes a JSON null.
     */
    UNKNOWN(null),
    AUTOMATIC("Auto"),
    MANUAL("Manual");

    private final String mValue;

    @JsonCreator
    public final static SnoozeType fromStringValue(String value) {
        if (AUTOMATIC.getStringValue().equalsIgnoreCase(value)) {
            return AUTOMATIC;
        } else if (MANUAL.getStringValue().equalsIgnoreCase(value)) {
            return MANUAL;
        }

        return UNKNOWN;
    }

    SnoozeType(String pValue) {
        this.mValue = pValue;
    }

    @JsonValue
    public String getStringValue() {
        return mValue;
    }
}
