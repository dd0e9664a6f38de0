package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enum possible values for Earned Levels for Trophies
 */
public enum EarnedLevel {
    SEEDLING("seedling"),
    SPROUT("sprout"),
    SAPLING("sapling"),
    TREE("tree"),
    /**
     * The fallback for any unmatched input, null included. Its own string value is null, so it
     * serializes as JSON null.
     */
    UNKNOWN(null);

    /**
     * local string representation
     */
    private final String mValue;

    /**
     * Default constructor
     *
     * @param value string
     */
    EarnedLevel(String value) {
        mValue = value;
    }

    /**
     * Creating an instance of EarnedLevel
     *
     * @param value string representation of the level
     * @return instance of the EarnedLevel
     */
    @JsonCreator
    public static EarnedLevel fromStringValue(String value) {
        // The constant's value is the receiver, so a null argument simply fails every match and
        // yields UNKNOWN. Matching ignores case, so "Tree" gives TREE. UNKNOWN is never tested,
        // because calling equalsIgnoreCase on its null value would throw.
        if (SEEDLING.getStringValue().equalsIgnoreCase(value)) {
            return SEEDLING;
        } else if (SPROUT.getStringValue().equalsIgnoreCase(value)) {
            return SPROUT;
        } else if (SAPLING.getStringValue().equalsIgnoreCase(value)) {
            return SAPLING;
        } else if (TREE.getStringValue().equalsIgnoreCase(value)) {
            return TREE;
        }
        return UNKNOWN;
    }

    /**
     * Returns local string representation
     *
     * @return local string representation
     */
    @JsonValue
    public String getStringValue() {
        // Used by Jackson as the serialized form of each constant.
        return mValue;
    }

}
