// Stand-in for material-calendarview 2.x written for this app: only the members the app calls.
package com.prolificinteractive.materialcalendarview;

/** What one page of the calendar shows: a whole month or one week. */
public enum CalendarMode {
    MONTHS,
    WEEKS
}
