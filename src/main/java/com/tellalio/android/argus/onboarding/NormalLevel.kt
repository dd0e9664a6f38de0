package com.tellalio.android.argus.onboarding

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

/**
 * An enum to relieve some of the tediousness and the repetitiveness from handling activity levels.
 */
enum class NormalLevel(@get:JsonValue val stringValue: String?) {
    /**
     * Its null stringValue makes Jackson write this level as JSON null.
     */
    UNKNOWN(null),
    SEDENTARY("Sedentary"),
    LIGHTLY_ACTIVE("Lightly Active"),
    ACTIVE("Active"),
    VERY_ACTIVE("Very Active"),
    EXTREME("Extreme");

    companion object {
        /**
         * Attempt to retrieve a level from a given string value.
         *
         * @param value the name of the level you want, may be null.
         * @return the level matching the given value, or [UNKNOWN] if one was not found.
         */
        @JsonCreator
        fun fromStringValue(value: String?): NormalLevel {
            // Matching ignores case but needs the exact words and spacing. "very active" gives
            // VERY_ACTIVE, while "Very_Active" or null gives UNKNOWN.
            return when {
                SEDENTARY.stringValue.equals(value, ignoreCase = true)     -> SEDENTARY
                LIGHTLY_ACTIVE.stringValue.equals(value, ignoreCase = true)-> LIGHTLY_ACTIVE
                ACTIVE.stringValue.equals(value, ignoreCase = true)        -> ACTIVE
                VERY_ACTIVE.stringValue.equals(value, ignoreCase = true)   -> VERY_ACTIVE
                EXTREME.stringValue.equals(value, ignoreCase = true)       -> EXTREME
                else                                                       -> UNKNOWN
            }
        }
    }
}
