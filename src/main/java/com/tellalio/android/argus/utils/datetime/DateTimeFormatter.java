/*
 * Builds short relative labels for a date compared with the current time, using SimpleDateFormat
 * with the default locale. format compares the DateUtils.resetTimeInDate values of the date and
 * now. It then picks a clock time, "Just now", a weekday form for the coming seven days, or a full
 * date. justNowFormat returns "Just now" inside a minute window, "Today," on the same day, the
 * weekday name after a week-before boundary, and the full date otherwise.
 */
package com.tellalio.android.argus.utils.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeFormatter {


    public static String format(Date nextProgramingNoon) {

        Date dateTimenow = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(dateTimenow);
        // now is moved seven days ahead. It serves only as the limit between the weekday label and
        // the full-date label for later days.
        now.add(Calendar.DATE, 7);
        String s = "";
        // The difference between the two resetTimeInDate results is zero and the millisecond times
        // differ, so the label is just a clock time such as "3:05 PM".
        if (compareTo(DateUtils.resetTimeInDate(nextProgramingNoon),
                DateUtils.resetTimeInDate(dateTimenow)) == 0
                && (dateTimenow.getTime() < nextProgramingNoon.getTime() || dateTimenow
                .getTime() > nextProgramingNoon.getTime())) {
            DateFormat simple = new SimpleDateFormat("h:mm a");
            s = simple.format(nextProgramingNoon);
        } else if (compareTo(DateUtils.resetTimeInDate(nextProgramingNoon),
                DateUtils.resetTimeInDate(dateTimenow)) == 0) {
            // Reached only when the date's millisecond time exactly equals the current time.
            s = "Just now";
        } else if (compareTo(DateUtils.resetTimeInDate(nextProgramingNoon),
                DateUtils.resetTimeInDate(dateTimenow)) < 0) {
            // The date's reset value is earlier, so it gets the abbreviated weekday, month, day
            // and time.
            DateFormat simple = new SimpleDateFormat("E, MMM dd 'at' hh:mm a");
            s = simple.format(nextProgramingNoon);
        } else if (compareTo(DateUtils.resetTimeInDate(nextProgramingNoon),
                DateUtils.resetTimeInDate(dateTimenow)) > 0) {
            // Later dates before the seven-day mark show the full weekday name. A date exactly at
            // that mark matches neither inner branch, so s stays "".
            if (now.getTime().compareTo(nextProgramingNoon) > 0) {
                DateFormat simple = new SimpleDateFormat("EEEE 'at' hh:mm a");
                s = simple.format(nextProgramingNoon);
            } else {
                if (now.getTime().compareTo(nextProgramingNoon) < 0) {
                    DateFormat simple = new SimpleDateFormat("E, MMM dd 'at' hh:mm a");
                    s = simple.format(nextProgramingNoon);
                }
            }
        }
        // An empty string is returned when no branch assigned a label.
        return s;
    }

    public static String justNowFormat(Date nextProgramingNoon) {

        // Uses a one-minute window for "Just now".
        return justNowFormat(nextProgramingNoon, 1);
    }


    public static String justNowFormat(Date nextProgramingNoon, int justNowLimitInMinutes) {

        Date dateTimenow = new Date();

        long minutesDifference = DateUtils.countMinutesDifference(dateTimenow.getTime(), nextProgramingNoon.getTime());
        // Both bounds are inclusive. With a limit of 1, a countMinutesDifference result of -1, 0
        // or 1 gives "Just now".
        if (minutesDifference <= justNowLimitInMinutes && minutesDifference >= -justNowLimitInMinutes) {
            return "Just now";
        }

        String s = "";

        if (DateUtils.isSameDay(dateTimenow, nextProgramingNoon)) {
            DateFormat simple = new SimpleDateFormat("'Today,' hh:mm a");
            s = simple.format(nextProgramingNoon);
        } else {
            // Any later date on another day also passes this test, so it gets the weekday form
            // too.
            if (nextProgramingNoon.after(DateUtils.getWeekBeforeDate(dateTimenow).getTime())) {
                DateFormat simple = new SimpleDateFormat("EEEE 'at' hh:mm a");
                s = simple.format(nextProgramingNoon);
            } else {
                DateFormat simple = new SimpleDateFormat("E, MMM dd 'at' hh:mm a");
                s = simple.format(nextProgramingNoon);
            }
        }
        return s;
    }

    /**
     * Returns the millisecond difference, whose sign gives the order. For example, a date 1000 ms
     * after the other gives 1000.
     */
    public static long compareTo(Date date, Date otherDate) {
        return date.getTime() - otherDate.getTime();
    }
}
