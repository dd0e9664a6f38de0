package com.tellalio.android.argus.utils.datetime;

import android.text.format.DateUtils;

/**
 * Describes how long ago something happened in the user's language ("5 minutes ago",
 * "Yesterday").
 */
public final class DateDifference {

    private static final DateDifference INSTANCE = new DateDifference();

    private DateDifference() {
    }

    public static DateDifference getInstance() {
        return INSTANCE;
    }

    /**
     * @param timestamp milliseconds since the epoch
     */
    public CharSequence getLocalizedDifferenceFromNow(long timestamp) {
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }
}
