package com.tellalio.android.argus.utils.span_range;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The week a history screen filters by holds all seven of its days, the last one whole, and no day of the next week. */
public class WeekSpanRangeRulesTest {

    @Test
    public void theWeeksLastDayIsInItsSpan() {
        TimeSpanRange span = new WeekSpanRangeController().getSpanRange();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(span.getFromTimestamp());
        day.add(Calendar.DAY_OF_YEAR, 6);
        day.set(Calendar.HOUR_OF_DAY, 23);
        assertTrue(day.getTime().toString(), day.getTimeInMillis() <= span.getToTimestamp());
        day.add(Calendar.DAY_OF_YEAR, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        assertTrue(day.getTime().toString(), day.getTimeInMillis() > span.getToTimestamp());
    }
}
