/*
 * Turns a millisecond timestamp into one of several display strings, chosen by a format code. Each
 * code maps to one shared static SimpleDateFormat whose time zone is set just before formatting:
 * UTC for durations, and the device's current zone for everything else.
 */
package com.tellalio.android.sleeptime.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/*Class is used to do formatting of the date in various forms*/
public class Formatter
{


    /**
     * A combined value such as FORMAT_TIME | FORMAT_TIME_AMPM matches no case and gives the ISO
     * form.
     */
    public static final int FORMAT_DURATION = 0;
    public static final int FORMAT_TIME = 4; // 01:12
    public static final int FORMAT_TIME_AMPM = 2; // 01:12 AM/PM
    public static final int FORMAT_DATE_LONG = 8; // Jan 01, 2015
    public static final int FORMAT_DATE_SHORT = 16; // Mon 05
    public static final int FORMAT_MONTH = 32;
    public static final int FORMAT_ISO = 64;
    public static final int FORMAT_TIME_MIN = 128; // 20min
    public static final int FORMAT_TIME_SEC = 256; // 20s
    /**
     * 24-hour fields in UTC, so 5,400,000 ms gives "01:30"; 24 hours or more wrap, as 90,000,000
     * ms gives "01:00".
     */
    private static SimpleDateFormat durationFormatter = new SimpleDateFormat("HH:mm");
    /**
     * 12-hour clock without a marker, so 13:12 local time prints "01:12".
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat timeFormatterAmpm = new SimpleDateFormat("hh:mm a");
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM dd, yyyy");
    private static SimpleDateFormat dateFormatterShort = new SimpleDateFormat("E dd");
    /**
     * Three y letters still print the full year, e.g. "Jan 2015".
     */
    private static SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("MMM yyy");
    private static SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
    /**
     * Only the minute-of-hour field is printed, so values of an hour or more wrap.
     */
    private static SimpleDateFormat timeFormatterMinutes = new SimpleDateFormat("m'min'");
    /**
     * Only the second-of-minute field is printed, zero-padded, e.g. "05s".
     */
    private static SimpleDateFormat timeFormatterSeconds = new SimpleDateFormat("ss's'");


    public static String format(long date, int format)
    {
        switch (format) {
            case FORMAT_DURATION:
                // A duration is formatted in UTC, so no device time-zone offset is added to the
                // elapsed time.
                durationFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                return durationFormatter.format(date);
            case FORMAT_TIME:
                // The zone is read again on every call, so a change of device zone applies to the
                // next result.
                timeFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
                return timeFormatter.format(date);
            case FORMAT_TIME_AMPM:
                timeFormatterAmpm.setTimeZone(Calendar.getInstance().getTimeZone());
                return timeFormatterAmpm.format(date);
            case FORMAT_TIME_MIN:
                timeFormatterMinutes.setTimeZone(Calendar.getInstance().getTimeZone());
                return timeFormatterMinutes.format(date);
            case FORMAT_TIME_SEC:
                timeFormatterSeconds.setTimeZone(Calendar.getInstance().getTimeZone());
                return timeFormatterSeconds.format(date);
            case FORMAT_DATE_LONG:
                dateFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
                return dateFormatter.format(date);
            case FORMAT_DATE_SHORT:
                dateFormatterShort.setTimeZone(Calendar.getInstance().getTimeZone());
                return dateFormatterShort.format(date);
            case FORMAT_MONTH:
                dateMonthFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
                return dateMonthFormatter.format(date);
            case FORMAT_ISO:
            // Unknown codes fall through to the ISO form.
            default:
                isoFormatter.setTimeZone(Calendar.getInstance().getTimeZone());
                return isoFormatter.format(date);
        }
    }

}
