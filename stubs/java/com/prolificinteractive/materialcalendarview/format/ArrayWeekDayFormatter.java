// Stand-in for material-calendarview 2.x written for this app: only the members the app calls.
package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;

/** Week day titles from an array of seven, Sunday first. */
public class ArrayWeekDayFormatter {
    private final CharSequence[] names;

    public ArrayWeekDayFormatter(CharSequence[] names) {
        if (names == null || names.length != 7) throw new IllegalArgumentException("Seven week day names are needed");
        this.names = names;
    }

    public CharSequence format(DayOfWeek day) {
        return names[day.getValue() % 7];
    }
}
