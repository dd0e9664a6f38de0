/*
 * Lists the two counting methods and maps each one to the lowercase string used in JSON and in
 * Parcels.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
* Calories counting method model enum
*/

public enum CaloriesCountingMethodType {
    RUN("run"),
    MET("met");

    private final String mValue;

    CaloriesCountingMethodType(String value) {
        mValue = value;
    }

    @JsonCreator
    public static final CaloriesCountingMethodType fromStringValue(String value) {
        // Matching ignores case, and anything else falls back to MET, including null: "RUN" gives
        // RUN, while "walk" or null gives MET.
        return RUN.getStringValue().equalsIgnoreCase(value) ? RUN : MET;
    }

    @JsonValue
    public String getStringValue() {
        return mValue;
    }
}
