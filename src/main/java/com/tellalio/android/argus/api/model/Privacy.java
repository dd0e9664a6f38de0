/*
 * Maps privacy levels between enum constants, their lowercase wire strings and integer codes. Each
 * constant stores both forms, and the two static lookups turn a string or an int back into a
 * constant, falling back to DEFAULT_VALUE (PRIVATE) when nothing matches.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;

public enum Privacy {

    /**
     * Each constant pairs the string used in JSON with a numeric code from 1 to 5.
     */
    PUBLIC("public", 1),
    FRIENDS("friends", 2),
    FAMILY("family", 3),
    PRIVATE("private", 4),
    HIDDEN("hidden", 5);

    private static final String LOG_TAG = Privacy.class.getSimpleName();
    private final String mValue;

    private final int mIntValue;

    /*
        Default value of privacy type, we can change it to needed one.
     */
    public static final Privacy DEFAULT_VALUE = PRIVATE;

    /**
     * Constructs a Privacy.
     *
     * @param value
     * @param intValue
     */
    private Privacy(String value, int intValue) {
        mValue = value;
        mIntValue = intValue;
    }

    public static final Privacy fromStringValue(String privacyStringValue) {

        // Matches case-insensitively against PUBLIC, PRIVATE and FRIENDS only, in that order.
        // "Friends" gives FRIENDS, while "family", "hidden" and null all give DEFAULT_VALUE.
        if (PUBLIC.getStringValue().equalsIgnoreCase(privacyStringValue)) {
            return PUBLIC;
        } else if (PRIVATE.getStringValue().equalsIgnoreCase(privacyStringValue)) {
            return PRIVATE;
        } else if (FRIENDS.getStringValue().equalsIgnoreCase(privacyStringValue)) {
            return FRIENDS;
        } else {
            final String logMessage = "Privacy value from string: " + privacyStringValue + " not found!! Returning " + DEFAULT_VALUE.getStringValue();
            // The RuntimeException is passed to the debug log only to record a stack trace; it is
            // not thrown.
            Log.d(LOG_TAG, logMessage, new RuntimeException(logMessage));

            return DEFAULT_VALUE;
        }
    }

    public String getStringValue() {
        return mValue;
    }

    public static final Privacy fromIntValue(int privacyIntValue) {

        // Same lookup by code: only 1, 4 and 2 are matched, so 3, 5 or any other int returns
        // DEFAULT_VALUE after a debug log.
        if (PUBLIC.getIntValue() == privacyIntValue) {
            return PUBLIC;
        } else if (PRIVATE.getIntValue() == privacyIntValue) {
            return PRIVATE;
        } else if (FRIENDS.getIntValue() == privacyIntValue) {
            return FRIENDS;
        } else {
            Log.d(LOG_TAG, "Privacy value from int: " + privacyIntValue + " not found!! Returning " + DEFAULT_VALUE.getStringValue());

            return DEFAULT_VALUE;
        }
    }

    public int getIntValue() {
        return mIntValue;
    }
}
