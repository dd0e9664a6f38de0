package com.tellalio.android.argus.utils.datetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

/**
 * Utility class for managing dates and dates conversion
 */
public final class DateUtils
{
    private static final String LOG_TAG = "DateUtils";

    /**
     * 24 * 60 = 1440.
     */
    public static int MINUTES_IN_DAY  = 24 * 60;
    public static float SECONDS_IN_MINUTE  = 60;

    /**
     * These are fixed at 86,400,000 and 3,600,000 ms. Calendar days across a DST change are not
     * this long.
     */
    public static final long DAY_IN_MILLISECONDS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    public static final long HOUR_IN_MILISECONDS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);

    /**
     * Converts timestamp in ms to timestamp in days from epoch time, using default time zone
     * @param timestamp Timestamp in ms since epox time
     * @return Timestamp in days since epoch time
     */
    public static long countTimestampInDaysFromTimestampInMilliseconds(final long timestamp) {
        return countTimestampInDaysFromTimestampInMilliseconds(timestamp, TimeZone.getDefault());
    }

    /**
     * Converts timestamp in ms to timestamp in days from epoch time, using provided time zone.
     * @param timestamp Timestamp in ms since epox time.
     * @param timeZone Time zone to use.
     * @return Timestamp in days since epoch time.
     */
    public static long countTimestampInDaysFromTimestampInMilliseconds(final long timestamp, final TimeZone timeZone) {
        // A null zone is passed on as null, which Joda treats as the default zone.
        final DateTimeZone dateTimeZone = timeZone != null ? DateTimeZone.forTimeZone(timeZone) : null;
        return countTimestampInDaysFromTimestampInMilliseconds(timestamp, dateTimeZone);
    }

    /**
     * Converts timestamp in ms to timestamp in months from epoch time, using default time zone
     * @param timestamp Timestamp in ms since epox time
     * @return Timestamp in months since epoch time
     */
    public static int countTimestampInMonthsFromTimestampInMilliseconds(final long timestamp) {
        final TimeZone timeZone = TimeZone.getDefault();
        final DateTimeZone dateTimeZone = timeZone != null ? DateTimeZone.forTimeZone(timeZone) : null;
        return countTimestampInMonthsFromTimestampInMilliseconds(timestamp, dateTimeZone);
    }

    /**
     * Converts timestamp in ms to timestamp in days from epoch time, using provided time zone
     * @param timestamp Timestamp in ms since epox time
     * @param dateTimeZone Date time zone to use
     * @return Timestamp in days since epoch time
     */
    public static long countTimestampInDaysFromTimestampInMilliseconds(final long timestamp, final DateTimeZone dateTimeZone) {
        // Joda measures the span in the zone of the first argument, here the epoch's; the second
        // instant only supplies its millis. Whole days are counted from the epoch instant itself,
        // so day boundaries fall at the epoch's local time (02:00 in a constant UTC+2 zone), not
        // at local midnight. With a fixed offset the zone has no effect; it matters only when the
        // offset changes between the two instants. In UTC, 169,200,000 ms (1 day 23 h) gives 1.
        final MutableDateTime epoch = getEpochTime(dateTimeZone);
        final DateTime now = new DateTime(timestamp);
        return Days.daysBetween(epoch, now).getDays();
    }

    /**
     * Converts timestamp in ms to timestamp in months from epoch time, using provided time zone
     * @param timestamp Timestamp in ms since epox time
     * @param dateTimeZone Date time zone to use
     * @return Timestamp in months since epoch time
     */
    public static int countTimestampInMonthsFromTimestampInMilliseconds(final long timestamp, final DateTimeZone dateTimeZone) {
        final MutableDateTime epoch = getEpochTime(dateTimeZone);
        final DateTime now = new DateTime(timestamp);
        // Counts calendar months in the epoch's zone, dropping partial months. In UTC, a timestamp
        // in the middle of the third month after the epoch gives 2.
        return Months.monthsBetween(epoch, now).getMonths();
    }

    /**
     * Converts timestamp in ms to timestamp in minutes from epoch time, using provided time zone
     * @param timestamp Timestamp in ms since epox time
     * @param dateTimeZone Date time zone to use
     * @return Timestamp in minutes since epoch time
     */
    public static long countTimestampInMinutesFromTimestampInMilliseconds(final long timestamp, final DateTimeZone dateTimeZone) {
        final MutableDateTime epoch = getEpochTime(dateTimeZone);
        final DateTime now = new DateTime(timestamp);
        // 90,061,000 ms (1 d 1 h 1 min 1 s) gives 1501. The count is an int, so it covers about
        // 4,000 years either side of the epoch.
        return Minutes.minutesBetween(epoch, now).getMinutes();
    }

    /**
     * Builds a fresh MutableDateTime on each call, so callers may change it. It holds the epoch
     * instant in the given zone, and Joda uses the default zone when that is null.
     */
    private static MutableDateTime getEpochTime(DateTimeZone dateTimeZone) {
        final MutableDateTime epoch = new MutableDateTime(dateTimeZone);
        epoch.setMillis(0);
        return epoch;
    }

    /**
     * Converts timestamp in months from epoch time to time stamp in ms from epoch time, using provided time zone
     * @param timestamp Timestamp in months since epox time
     * @param timeZone Time zone to use
     * @return Timestamp in milliseconds since epoch time
     */
    public static long countTimestampInMillisecondsFromTimestampInMonths(final int timestamp, TimeZone timeZone) {
        final DateTimeZone dateTimeZone = timeZone != null ? DateTimeZone.forTimeZone(timeZone) : null;
        final MutableDateTime epoch = getEpochTime(dateTimeZone);
        // Months are added to the epoch as seen in the zone, keeping its local wall time. A null
        // zone means the default. In UTC, 1 gives 2,678,400,000 (31 days).
        epoch.addMonths(timestamp);
        return epoch.toDate().getTime();
    }

    public static long countTimestampInMillisecondsFromTimestampInDays(final int timestamp, TimeZone timeZone) {
        // The start of the day is taken at local midnight in the given time zone, or the default one when null.
        LocalDate date = LocalDate.ofEpochDay(timestamp);

        LocalDateTime startOfDay = date.atTime(0, 0, 0, 0);
        // In UTC, day 0 gives 0 ms and day 1 gives 86,400,000 ms.
        Instant startOfDayInstant = startOfDay.atZone(DateTimeUtils.toZoneId(timeZone != null ? timeZone : TimeZone.getDefault())).toInstant();
        return startOfDayInstant.toEpochMilli();
    }

    /**
     * Calls countTimestampInMillisecondsFromTimestampInDays with the default time zone.
     *
     * @see #countTimestampInMillisecondsFromTimestampInDays(int, TimeZone) countTimestampInMillisecondsFromTimestampInDays
     * @param timestamp the timestamp in days.
     * @return a timestamp in milliseconds.
     */
    public static long countTimestampInMillisecondsFromTimestampInDays(final long timestamp)
    {
        // The cast wraps day counts outside the int range. Counts within about 5.8 million years
        // either side of the epoch fit.
        return countTimestampInMillisecondsFromTimestampInDays((int)timestamp, TimeZone.getDefault());
    }

    /**
     * Calls countTimestampInMillisecondsFromTimestampInDays with the default time zone.
     *
     * @see #countTimestampInMillisecondsFromTimestampInDays(int, TimeZone) countTimestampInMillisecondsFromTimestampInDays
     * @param timestamp the timestamp in days.
     * @return a timestamp in milliseconds.
     */
    public static long countTimestampInMillisecondsFromTimestampInDays(final int timestamp)
    {
        return countTimestampInMillisecondsFromTimestampInDays(timestamp, TimeZone.getDefault());
    }

    /**
     * Calls countTimestampInMillisecondsFromTimestampInMonths with the default time zone.
     *
     * @see #countTimestampInMillisecondsFromTimestampInMonths(int, TimeZone) countTimestampInMillisecondsFromTimestampInMonths
     * @param timestamp the timestamp in months.
     * @return a timestamp in milliseconds.
     */
    public static long countTimestampInMillisecondsFromTimestampInMonths(final int timestamp)
    {
        return countTimestampInMillisecondsFromTimestampInMonths(timestamp, TimeZone.getDefault());
    }

    /**
     * Gets 1 January 1970, 00:00:00 of the calendar's time zone as a date time in the given zone.
     *
     * @param applicationTimeZone time zone of the returned date time.
     * @param calendar calendar used to build the timestamp.
     * @return date time at the start of 1970
     */
    private static DateTime getDateOf1970(final DateTimeZone applicationTimeZone, final Calendar calendar){
        // The calendar passed in is changed in place. Its time zone decides which instant counts
        // as the start of 1970.
        final long timestampIn1970 = getTimestampIn1970(calendar);
        return new DateTime(timestampIn1970, applicationTimeZone);
    }

    /**
     * Sets the calendar to 1 January 1970, 00:00:00.000 and returns its timestamp.
     *
     * @param calendar calendar to set
     * @return timestamp
     */
    private static long getTimestampIn1970(final Calendar calendar){
        // Calendar months are zero-based, so 0 is January. This overload leaves milliseconds
        // untouched, hence the separate reset below.
        calendar.set(1970, 0, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Counts date time zone from an offset in hours.
     *
     * @param timeZone Offset in hours, fractional part gives the minutes.
     * @return date time zone for the offset, or the device default if it cannot be created.
     */
    public static DateTimeZone countDateTimeZoneFromOffset(final double timeZone) {
        // Hours are truncated toward zero and the fraction becomes unsigned minutes. 5.75 gives 5
        // h 45 min. -3.5 gives hours -3 with minutes 30, which Joda reads as -03:30.
        final int hours = (int) timeZone;
        final int minutes = (int) Math.abs((timeZone - hours) * 60.0);

        DateTimeZone dtz;
        try {
            // Joda rejects hours outside -23 to +23. Such offsets fall back to the device default
            // zone instead of failing.
            dtz = DateTimeZone.forOffsetHoursMinutes(hours, minutes);
        } catch (final Throwable tr) {
            Log.w(LOG_TAG, "Could not create date time zone object! Falling back to device default...");

            final Calendar gc = GregorianCalendar.getInstance(Locale.getDefault());
            final TimeZone defaultTimeZone = gc.getTimeZone();
            dtz = DateTimeZone.forTimeZone(defaultTimeZone);
        }

        return dtz;
    }

    /**
     * Gets the locale's simple 24/12 hour format date depending on options set under 'Date and time'
     * menu in Settings, and returns SimpleDateFormat object with specified pattern.
     * @param context Context.
     * @return SimpleDateFormat with pattern
     */
    public static SimpleDateFormat getSimpleLocaleHourWithTimeZoneFormat(Context context){
        // is24HourFormat follows the user's system setting, and "hh" runs from 01 to 12 with an
        // AM/PM marker. The pattern carries no zone, so output uses the default zone.
        final String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Stores the given nutrition log date in the shared preferences with the given name.
     *
     * @param nelogDate Date that represents last summary date of this sync item
     */
    public static void setNELogDate(final Date nelogDate, final Context context, String sharedPreferenceKey) {
        // A null context makes this a no-op. The date itself must not be null.
        if (context != null) {
            final SharedPreferences sp = context.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
            final SharedPreferences.Editor spEditor = sp.edit();

            // The key must match the one read in getNELogDate.
            spEditor.putLong("NELogDate", nelogDate.getTime());
            // apply() updates the in-memory value at once and writes to disk in the background.
            spEditor.apply();
        }
    }

    /**
     * Reads the stored nutrition log date from the shared preferences with the given name.
     * The calendar is then set to the current moment, so the current date and time is returned.
     *
     * @return current date, also on error.
     */
    public static Date getNELogDate(final Context context, final String sharedPreferenceKey) {
        try {
            final SharedPreferences sp = context.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);

            // A missing key falls back to the current time.
            final Long nelogDate = sp.getLong("NELogDate", new Date().getTime());
            final Date dNELogDate = new Date(nelogDate);

            final Calendar calNow = Calendar.getInstance();
            final Date dateNow = new Date();
            calNow.setTime(dNELogDate);
            calNow.setTime(dateNow);
            calNow.set(Calendar.HOUR_OF_DAY, calNow.get(Calendar.HOUR_OF_DAY));
            calNow.set(Calendar.MINUTE, calNow.get(Calendar.MINUTE));
            calNow.set(Calendar.SECOND, calNow.get(Calendar.SECOND));

            return calNow.getTime();
        } catch (final Exception e) {
            Log.e("DateUtils", "Exception while getNELogDate: ", e);
            return new Date();
        }
    }

    /**
     * getFormatedDateString
     * <p/>
     * This method returns date string from date object in given format.
     */
    public static String getFormatedDateString(Date date, String format) {
        // Android's DateFormat formats in the default zone and locale.
        CharSequence dateCharSecuence = DateFormat.format(format, date);
        return dateCharSecuence.toString();
    }

    /**
     * getFromDate
     * <p/>
     * This method shifts the date by the value, in units given by the type.
     *
     * @param type This should be one of the following (D, M Y)
     * @return the shifted date, or the given date for an unknown type
     */
    public static Date getFromDate(Date date, String type, Integer value) {
        // type and value must not be null. Matching ignores case, so "d" also means days.
        if (type.equalsIgnoreCase("D")) {
            // Date
            return addDays(date, value);
        } else if (type.equalsIgnoreCase("M")) {
            // Month
            return addMonths(date, value);
        } else if (type.equalsIgnoreCase("Y")) {
            // Year
            return addYears(date, value);
        }
        // An unknown type returns the same Date instance, not a copy.
        return date;
    }

    /**
     * addMonths
     * <p/>
     * This method adds a date by month
     *
     * @return new Date which has changed by the month
     */
    public static Date addMonths(Date date, Integer value) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar clamps to the last valid day: the 31st plus one month gives the 28th or 29th
        // when the target month is February. The time of day is kept.
        c.add(Calendar.MONTH, value);

        return c.getTime();
    }

    /**
     * addDays
     * <p/>
     * This method adds a date by days
     *
     * @param date  MS from 1970.
     * @return new Date which has changed by the day
     */
    public static Date addDays(Long date, Integer value) {
        // A null date throws on unboxing.
        return addDays(new Date(date), value);
    }

    /**
     * addDays
     * <p/>
     * This method adds a date by days
     *
     * @return new Date which has changed by the day
     */
    public static Date addDays(Date date, Integer value) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adds calendar days in the default zone and keeps the wall-clock time, so across a DST
        // change one day is 23 or 25 hours.
        c.add(Calendar.DATE, value);

        return c.getTime();
    }

    /**
     * nextWeek
     * <p/>
     * This method returns a Date for exactly one week ahead given date.
     *
     * @return new Date which has changed by the week
     */
    public static Date nextWeek(Date date) {
        return addWeeks(date, 1);
    }

    /**
     * addWeeks
     * <p/>
     * This method adds a date by weeks
     *
     * @return new Date which has changed by the weeks
     */
    public static Date addWeeks(Date date, Integer value) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Each week is seven calendar days, and the result crosses year ends normally.
        c.add(Calendar.WEEK_OF_YEAR, value);

        return c.getTime();
    }

    /**
     * addYears
     * <p/>
     * This method adds a date by years
     *
     * @return new Date which has changed by the year
     */
    public static Date addYears(Date date, Integer value) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // 29 February plus one year gives 28 February.
        c.add(Calendar.YEAR, value);

        return c.getTime();
    }

    /**
     * getFormattedForCurrentTimeZone
     * <p/>
     * This method returns the current date formatted for default time zone.
     *
     * @return Formatted date
     */
    public static String getFormattedForCurrentTimeZone(String pattern) {
        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat(pattern,
                java.util.Locale.getDefault());
        // The calendar round trip keeps the same instant. The output zone comes from the
        // formatter, which also uses the default zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);

        return sdf.format(cal.getTime());
    }

    /**
     * resetTimeInDate
     * <p/>
     * This method sets time to 00:00:00 from the given date.
     *
     * @param date
     * @return Date with set time to 00:00:00.
     */
    public static Long resetTimeInDate(Long date){
        // A null timestamp throws on unboxing. Midnight is taken in the default zone.
        return resetTimeInDate(new Date(date)).getTime();
    }

    /**
     * resetTimeInDate
     * <p/>
     * This method sets time to 00:00:00 from the given date, in the given time zone.
     *
     * @return Date with set time to 00:00:00.
     */
    public static Date resetTimeInDate(Date date, TimeZone timeZone) {
        // Midnight of the date as seen in timeZone, so the same instant can map to different days
        // for different zones.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * resetTimeInDate
     * <p/>
     * This method sets time to 00:00:00 from the given date.
     *
     * @return Date with set time to 00:00:00.
     */
    public static Date resetTimeInDate(Date date) {
       return resetTimeInDate(date, TimeZone.getDefault());
    }

    /**
     * resetToDate
     * <p/>
     * This method will reset the given date to the end of the day.
     * The time part will be set to 23:59:59 and the milliseconds to 59.
     * On error the current date is returned.
     */
    public static Date resetToDate(final Date calendarDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            // A null date throws in setTime, and the catch below returns the current time.
            calendar.setTime(calendarDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 59);

            return calendar.getTime();
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * resetToCurrentTime
     * <p/>
     * This method will keep the date of the given date but set it to current time.
     * On error the current date is returned.
     */
    public static Date resetToCurrentTime(Date calendarDate) {
        try {
            // Takes the current time of day in the default zone and copies it onto the date part
            // of calendarDate.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            int second = Calendar.getInstance().get(Calendar.SECOND);
            int msec = Calendar.getInstance().get(Calendar.MILLISECOND);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendarDate);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, msec);

            return calendar.getTime();
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Formats given date using the pattern.
     * @param date a date to be formatted.
     * @param pattern a string pattern to be used to format given date.
     * @return a string representation of the given date.
     */
    public static String getFormattedDateString(Date date, String pattern)
    {
        CharSequence dateCharSecuence = DateFormat.format(pattern, date);
        return dateCharSecuence.toString();
    }

    /**
     * Formats the date for the time zone with the given ID
     * @param date Date to be converted
     * @param pattern Pattern to be used
     * @param timeZoneName Time zone name ID
     * @return String representation of date for specified time zone, using specified timeZoneID
     */
    public static String getFormattedDateString(Date date, String pattern,
                                          String timeZoneName) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt name
        // formats in GMT. The formatter uses the default locale.
        TimeZone tz = TimeZone.getTimeZone(timeZoneName);
        TimeZone defTz = (tz == null) ? TimeZone.getDefault() : tz;

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(defTz);
        return sdf.format(date);
    }

    /**
     * Formats the date for the time zone described by the map
     * @param date Date to be converted
     * @param pattern Pattern to be used
     * @param timeZone Time zone to be used, returned with getTimeZoneValue in format map
     * {"name" - Time zone name ID, "seconds" - offset from UTC in seconds}
     * @return String representation of date for specified time zone
     */
    public static String getFormattedDateString(Date date, String pattern,
                                                HashMap<String, Object> timeZone) {
        // Only "name" is used; the "seconds" entry has no effect on the output.
        return getFormattedDateString(date, pattern, (String) timeZone.get("name"));
    }

    /**
     * Returns the stored offset seconds, or the offset of the named time zone, otherwise the
     * offset of the default time zone
     * @param timeZone time zone
     * @return time zone offset in seconds, 0 on error
     */
    public static Integer getTimeZoneSeconds(HashMap<String, Object> timeZone) {
        try {
            // "seconds" wins whenever both keys are present. A map from getTimeZoneValue therefore
            // gives the offset captured when it was built, while the "name" path uses the offset
            // in force now. A value of another type, such as a Long, throws ClassCastException and
            // yields 0, as does a null map.
            if (timeZone.containsKey("seconds")) {
                return  (Integer) timeZone.get("seconds");
            }
            else if (timeZone.containsKey("name")) {
                return TimeZone.getTimeZone((String) timeZone.get("name")).getOffset(new Date().getTime()) / 1000;
            } else {
                return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
            }
        } catch (Exception e) {
            Log.e("DateUtils", "Exception while trying to retrieve time zone seconds (?)", e);
            return 0;
        }
    }

    /**
     * Gets HashMap for given time zone name. This HashMap is to be used for retrieving formatted
     * date and time with timeZoneID
     * @param timeZoneName Time zone name ID to be retrieved
     * @return HashMap for time zone name, with "name" and "seconds" fields
     */
    public static HashMap<String, Object> getTimeZoneValue(String timeZoneName) {
        HashMap<String, Object> timeZone = new HashMap<String, Object>();
        try {
            TimeZone tz = TimeZone.getTimeZone(timeZoneName);
            timeZone.put("name", tz.getID());
            // The offset is taken at the moment of the call, so it includes any daylight saving
            // then in force. It goes stale once the zone's offset changes.
            timeZone.put("seconds", tz.getOffset(new Date().getTime()) / 1000);
        } catch (Exception e) {
            // On failure the map is returned empty or holding only "name".
            Log.e("DateUtils", "Error getting time zone value (?)", e);
        }
        return timeZone;
    }

    /**
     * Returns current timezone name ID ("name" field in HashMap, used to store Date in
     * getTimeZoneValue method)
     * @return Time zone name, as ID
     */
    public static String getLocalTimeZoneName() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Converts a numeric time zone code to a HashMap with "name" and "seconds" fields.
     * @param timeZoneName Time zone code
     * @return Time zone map, for the default time zone if the code is unknown
     */
    public static HashMap<String, Object> getTimeZoneNameFromID(String timeZoneName) {
        // A code that is not a number throws in parseInt and ends in the default-zone map at the
        // bottom.
        try {
            // Code 360 (GMT) maps to the default time zone
            int timeZoneID = Integer.parseInt(timeZoneName);
            if (timeZoneID == 360) {
                final TimeZone defaultTimeZoneID = TimeZone.getDefault();
                HashMap<String, Object> timeZone = new HashMap<String, Object>();
                timeZone.put("name", defaultTimeZoneID.getID());
                timeZone.put("seconds", defaultTimeZoneID.getOffset(new Date().getTime()) / 1000);
                return timeZone;
            }

            // Now init time zones if needed
            if (timeZones == null) {
                // The table is filled lazily, the first time a code other than 360 is looked up.
                initTimeZones();
            }

            // Get string time zone name
            String key = getTimeZoneKey(timeZoneName);

            // Get time zone with string ID
            TimeZone tz = TimeZone.getTimeZone(key);

            // Return time zone with name and seconds
            if (tz != null && !key.isEmpty()) {
                HashMap<String, Object> timeZone = new HashMap<String, Object>();
                timeZone.put("name", tz.getID());
                timeZone.put("seconds", tz.getOffset(new Date().getTime()) / 1000);
                return timeZone;
            }
        } catch (Exception e) {
            Log.e("DateUtils", "getTimeZoneNameFromID", e);
        }

        // Return default time zone
        final TimeZone defaultTimeZoneID = TimeZone.getDefault();
        HashMap<String, Object> timeZone = new HashMap<String, Object>();
        timeZone.put("name", defaultTimeZoneID.getID());
        timeZone.put("seconds", defaultTimeZoneID.getOffset(new Date().getTime()) / 1000);
        return timeZone;
    }


    /**
     * Trying to get a float from a string
     */
    public static Float tryParseFloat(String value) {
        // Float.parseFloat trims surrounding whitespace and accepts forms like "1e3". Null throws
        // NullPointerException, which is not caught here.
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Map of time zones to be used
     * key - value: string time zone ID, string time zone code
     */
    public static Map<String, String> timeZones;

    /**
     * Init time zones. Contains all of the global time zones as time zone String ID - numeric time
     * zone code
     */
    public static void initTimeZones() {
        // Each call replaces the whole map. Codes must stay unique: getTimeZoneKey returns the
        // first key it finds with a code, and HashMap iteration order is unspecified, so a
        // repeated code could resolve to either ID.
        timeZones = new HashMap<String, String>();
        timeZones.put("Africa/Abidjan", "1");
        timeZones.put("Africa/Accra", "2");
        timeZones.put("Africa/Addis_Ababa", "3");
        timeZones.put("Africa/Algiers", "4");
        timeZones.put("Africa/Asmara", "5");
        timeZones.put("Africa/Bamako", "6");
        timeZones.put("Africa/Bangui", "7");
        timeZones.put("Africa/Banjul", "8");
        timeZones.put("Africa/Bissau", "9");
        timeZones.put("Africa/Blantyre", "10");
        timeZones.put("Africa/Brazzaville", "11");
        timeZones.put("Africa/Bujumbura", "12");
        timeZones.put("Africa/Cairo", "13");
        timeZones.put("Africa/Casablanca", "14");
        timeZones.put("Africa/Ceuta", "15");
        timeZones.put("Africa/Conakry", "16");
        timeZones.put("Africa/Dakar", "17");
        timeZones.put("Africa/Dar_es_Salaam", "18");
        timeZones.put("Africa/Djibouti", "19");
        timeZones.put("Africa/Douala", "20");
        timeZones.put("Africa/El_Aaiun", "21");
        timeZones.put("Africa/Freetown", "22");
        timeZones.put("Africa/Gaborone", "23");
        timeZones.put("Africa/Harare", "24");
        timeZones.put("Africa/Johannesburg", "25");
        timeZones.put("Africa/Kampala", "26");
        timeZones.put("Africa/Khartoum", "27");
        timeZones.put("Africa/Kigali", "28");
        timeZones.put("Africa/Kinshasa", "29");
        timeZones.put("Africa/Lagos", "30");
        timeZones.put("Africa/Libreville", "31");
        timeZones.put("Africa/Lome", "32");
        timeZones.put("Africa/Luanda", "33");
        timeZones.put("Africa/Lubumbashi", "34");
        timeZones.put("Africa/Lusaka", "35");
        timeZones.put("Africa/Malabo", "36");
        timeZones.put("Africa/Maputo", "37");
        timeZones.put("Africa/Maseru", "38");
        timeZones.put("Africa/Mbabane", "39");
        timeZones.put("Africa/Mogadishu", "40");
        timeZones.put("Africa/Monrovia", "41");
        timeZones.put("Africa/Nairobi", "42");
        timeZones.put("Africa/Ndjamena", "43");
        timeZones.put("Africa/Niamey", "44");
        timeZones.put("Africa/Nouakchott", "45");
        timeZones.put("Africa/Ouagadougou", "46");
        timeZones.put("Africa/Porto-Novo", "47");
        timeZones.put("Africa/Sao_Tome", "48");
        timeZones.put("Africa/Tripoli", "49");
        timeZones.put("Africa/Tunis", "50");
        timeZones.put("Africa/Windhoek", "51");
        timeZones.put("America/Adak", "52");
        timeZones.put("America/Anchorage", "53");
        timeZones.put("America/Anguilla", "54");
        timeZones.put("America/Antigua", "55");
        timeZones.put("America/Araguaina", "56");
        timeZones.put("America/Argentina/Buenos_Aires", "57");
        timeZones.put("America/Argentina/Catamarca", "58");
        timeZones.put("America/Argentina/Cordoba", "59");
        timeZones.put("America/Argentina/Jujuy", "60");
        timeZones.put("America/Argentina/La_Rioja", "61");
        timeZones.put("America/Argentina/Mendoza", "62");
        timeZones.put("America/Argentina/Rio_Gallegos", "63");
        timeZones.put("America/Argentina/Salta", "64");
        timeZones.put("America/Argentina/San_Juan", "65");
        timeZones.put("America/Argentina/San_Luis", "66");
        timeZones.put("America/Argentina/Tucuman", "67");
        timeZones.put("America/Argentina/Ushuaia", "68");
        timeZones.put("America/Aruba", "69");
        timeZones.put("America/Asuncion", "70");
        timeZones.put("America/Atikokan", "71");
        timeZones.put("America/Bahia", "72");
        timeZones.put("America/Bahia_Banderas", "73");
        timeZones.put("America/Barbados", "74");
        timeZones.put("America/Belem", "75");
        timeZones.put("America/Belize", "76");
        timeZones.put("America/Blanc-Sablon", "77");
        timeZones.put("America/Boa_Vista", "78");
        timeZones.put("America/Bogota", "79");
        timeZones.put("America/Boise", "80");
        timeZones.put("America/Cambridge_Bay", "81");
        timeZones.put("America/Campo_Grande", "82");
        timeZones.put("America/Cancun", "83");
        timeZones.put("America/Caracas", "84");
        timeZones.put("America/Cayenne", "85");
        timeZones.put("America/Cayman", "86");
        timeZones.put("America/Chicago", "87");
        timeZones.put("America/Chihuahua", "88");
        timeZones.put("America/Costa_Rica", "89");
        timeZones.put("America/Cuiaba", "90");
        timeZones.put("America/Curacao", "91");
        timeZones.put("America/Danmarkshavn", "92");
        timeZones.put("America/Dawson", "93");
        timeZones.put("America/Dawson_Creek", "94");
        timeZones.put("America/Denver", "95");
        timeZones.put("America/Detroit", "96");
        timeZones.put("America/Dominica", "97");
        timeZones.put("America/Edmonton", "98");
        timeZones.put("America/Eirunepe", "99");
        timeZones.put("America/El_Salvador", "100");
        timeZones.put("America/Fortaleza", "101");
        timeZones.put("America/Glace_Bay", "102");
        timeZones.put("America/Godthab", "103");
        timeZones.put("America/Goose_Bay", "104");
        timeZones.put("America/Grand_Turk", "105");
        timeZones.put("America/Grenada", "106");
        timeZones.put("America/Guadeloupe", "107");
        timeZones.put("America/Guatemala", "108");
        timeZones.put("America/Guayaquil", "109");
        timeZones.put("America/Guyana", "110");
        timeZones.put("America/Halifax", "111");
        timeZones.put("America/Havana", "112");
        timeZones.put("America/Hermosillo", "113");
        timeZones.put("America/Indiana/Indianapolis", "114");
        timeZones.put("America/Indiana/Knox", "115");
        timeZones.put("America/Indiana/Marengo", "116");
        timeZones.put("America/Indiana/Petersburg", "117");
        timeZones.put("America/Indiana/Tell_City", "118");
        timeZones.put("America/Indiana/Vevay", "119");
        timeZones.put("America/Indiana/Vincennes", "120");
        timeZones.put("America/Indiana/Winamac", "121");
        timeZones.put("America/Inuvik", "122");
        timeZones.put("America/Iqaluit", "123");
        timeZones.put("America/Jamaica", "124");
        timeZones.put("America/Juneau", "125");
        timeZones.put("America/Kentucky/Louisville", "126");
        timeZones.put("America/Kentucky/Monticello", "127");
        timeZones.put("America/La_Paz", "128");
        timeZones.put("America/Lima", "129");
        timeZones.put("America/Los_Angeles", "130");
        timeZones.put("America/Maceio", "131");
        timeZones.put("America/Managua", "132");
        timeZones.put("America/Manaus", "133");
        timeZones.put("America/Marigot", "134");
        timeZones.put("America/Martinique", "135");
        timeZones.put("America/Matamoros", "136");
        timeZones.put("America/Mazatlan", "137");
        timeZones.put("America/Menominee", "138");
        timeZones.put("America/Merida", "139");
        timeZones.put("America/Mexico_City", "140");
        timeZones.put("America/Miquelon", "141");
        timeZones.put("America/Moncton", "142");
        timeZones.put("America/Monterrey", "143");
        timeZones.put("America/Montevideo", "144");
        timeZones.put("America/Montreal", "145");
        timeZones.put("America/Montserrat", "146");
        timeZones.put("America/Nassau", "147");
        timeZones.put("America/New_York", "148");
        timeZones.put("America/Nipigon", "149");
        timeZones.put("America/Nome", "150");
        timeZones.put("America/Noronha", "151");
        timeZones.put("America/North_Dakota/Center", "152");
        timeZones.put("America/North_Dakota/New_Salem", "153");
        timeZones.put("America/Ojinaga", "154");
        timeZones.put("America/Panama", "155");
        timeZones.put("America/Pangnirtung", "156");
        timeZones.put("America/Paramaribo", "157");
        timeZones.put("America/Phoenix", "158");
        timeZones.put("America/Port-au-Prince", "159");
        timeZones.put("America/Port_of_Spain", "160");
        timeZones.put("America/Porto_Velho", "161");
        timeZones.put("America/Puerto_Rico", "162");
        timeZones.put("America/Rainy_River", "163");
        timeZones.put("America/Rankin_Inlet", "164");
        timeZones.put("America/Recife", "165");
        timeZones.put("America/Regina", "166");
        timeZones.put("America/Resolute", "167");
        timeZones.put("America/Rio_Branco", "168");
        timeZones.put("America/Santa_Isabel", "169");
        timeZones.put("America/Santarem", "170");
        timeZones.put("America/Santiago", "171");
        timeZones.put("America/Santo_Domingo", "172");
        timeZones.put("America/Sao_Paulo", "173");
        timeZones.put("America/Scoresbysund", "174");
        timeZones.put("America/Shiprock", "175");
        timeZones.put("America/St_Barthelemy", "176");
        timeZones.put("America/St_Johns", "177");
        timeZones.put("America/St_Kitts", "178");
        timeZones.put("America/St_Lucia", "179");
        timeZones.put("America/St_Thomas", "180");
        timeZones.put("America/St_Vincent", "181");
        timeZones.put("America/Swift_Current", "182");
        timeZones.put("America/Tegucigalpa", "183");
        timeZones.put("America/Thule", "184");
        timeZones.put("America/Thunder_Bay", "185");
        timeZones.put("America/Tijuana", "186");
        timeZones.put("America/Toronto", "187");
        timeZones.put("America/Tortola", "188");
        timeZones.put("America/Vancouver", "189");
        timeZones.put("America/Whitehorse", "190");
        timeZones.put("America/Winnipeg", "191");
        timeZones.put("America/Yakutat", "192");
        timeZones.put("America/Yellowknife", "193");
        timeZones.put("Antarctica/Casey", "194");
        timeZones.put("Antarctica/Davis", "195");
        timeZones.put("Antarctica/DumontDUrville", "196");
        timeZones.put("Antarctica/Macquarie", "197");
        timeZones.put("Antarctica/Mawson", "198");
        timeZones.put("Antarctica/McMurdo", "199");
        timeZones.put("Antarctica/Palmer", "200");
        timeZones.put("Antarctica/Rothera", "201");
        timeZones.put("Antarctica/South_Pole", "202");
        timeZones.put("Antarctica/Syowa", "203");
        timeZones.put("Antarctica/Vostok", "204");
        timeZones.put("Arctic/Longyearbyen", "205");
        timeZones.put("Asia/Aden", "206");
        timeZones.put("Asia/Almaty", "207");
        timeZones.put("Asia/Amman", "208");
        timeZones.put("Asia/Anadyr", "209");
        timeZones.put("Asia/Aqtau", "210");
        timeZones.put("Asia/Aqtobe", "211");
        timeZones.put("Asia/Ashgabat", "212");
        timeZones.put("Asia/Baghdad", "213");
        timeZones.put("Asia/Bahrain", "214");
        timeZones.put("Asia/Baku", "215");
        timeZones.put("Asia/Bangkok", "216");
        timeZones.put("Asia/Beirut", "217");
        timeZones.put("Asia/Bishkek", "218");
        timeZones.put("Asia/Brunei", "219");
        timeZones.put("Asia/Choibalsan", "220");
        timeZones.put("Asia/Chongqing", "221");
        timeZones.put("Asia/Colombo", "222");
        timeZones.put("Asia/Damascus", "223");
        timeZones.put("Asia/Dhaka", "224");
        timeZones.put("Asia/Dili", "225");
        timeZones.put("Asia/Dubai", "226");
        timeZones.put("Asia/Dushanbe", "227");
        timeZones.put("Asia/Gaza", "228");
        timeZones.put("Asia/Harbin", "229");
        timeZones.put("Asia/Ho_Chi_Minh", "230");
        timeZones.put("Asia/Hong_Kong", "231");
        timeZones.put("Asia/Hovd", "232");
        timeZones.put("Asia/Irkutsk", "233");
        timeZones.put("Asia/Jakarta", "234");
        timeZones.put("Asia/Jayapura", "235");
        timeZones.put("Asia/Jerusalem", "236");
        timeZones.put("Asia/Kabul", "237");
        timeZones.put("Asia/Kamchatka", "238");
        timeZones.put("Asia/Karachi", "239");
        timeZones.put("Asia/Kashgar", "240");
        timeZones.put("Asia/Kathmandu", "241");
        timeZones.put("Asia/Katmandu", "242");
        timeZones.put("Asia/Calcutta", "243");
        timeZones.put("Asia/Krasnoyarsk", "244");
        timeZones.put("Asia/Kuala_Lumpur", "245");
        timeZones.put("Asia/Kuching", "246");
        timeZones.put("Asia/Kuwait", "247");
        timeZones.put("Asia/Macau", "248");
        timeZones.put("Asia/Magadan", "249");
        timeZones.put("Asia/Makassar", "250");
        timeZones.put("Asia/Manila", "251");
        timeZones.put("Asia/Muscat", "252");
        timeZones.put("Asia/Nicosia", "253");
        timeZones.put("Asia/Novokuznetsk", "254");
        timeZones.put("Asia/Novosibirsk", "255");
        timeZones.put("Asia/Omsk", "256");
        timeZones.put("Asia/Oral", "257");
        timeZones.put("Asia/Phnom_Penh", "258");
        timeZones.put("Asia/Pontianak", "259");
        timeZones.put("Asia/Pyongyang", "260");
        timeZones.put("Asia/Qatar", "261");
        timeZones.put("Asia/Qyzylorda", "262");
        timeZones.put("Asia/Rangoon", "263");
        timeZones.put("Asia/Riyadh", "264");
        timeZones.put("Asia/Sakhalin", "265");
        timeZones.put("Asia/Samarkand", "266");
        timeZones.put("Asia/Seoul", "267");
        timeZones.put("Asia/Shanghai", "268");
        timeZones.put("Asia/Singapore", "269");
        timeZones.put("Asia/Taipei", "270");
        timeZones.put("Asia/Tashkent", "271");
        timeZones.put("Asia/Tbilisi", "272");
        timeZones.put("Asia/Tehran", "273");
        timeZones.put("Asia/Thimphu", "274");
        timeZones.put("Asia/Tokyo", "275");
        timeZones.put("Asia/Ulaanbaatar", "276");
        timeZones.put("Asia/Urumqi", "277");
        timeZones.put("Asia/Vientiane", "278");
        timeZones.put("Asia/Vladivostok", "279");
        timeZones.put("Asia/Yakutsk", "280");
        timeZones.put("Asia/Yekaterinburg", "281");
        timeZones.put("Asia/Yerevan", "282");
        timeZones.put("Atlantic/Azores", "283");
        timeZones.put("Atlantic/Bermuda", "284");
        timeZones.put("Atlantic/Canary", "285");
        timeZones.put("Atlantic/Cape_Verde", "286");
        timeZones.put("Atlantic/Faroe", "287");
        timeZones.put("Atlantic/Madeira", "288");
        timeZones.put("Atlantic/Reykjavik", "289");
        timeZones.put("Atlantic/South_Georgia", "290");
        timeZones.put("Atlantic/St_Helena", "291");
        timeZones.put("Atlantic/Stanley", "292");
        timeZones.put("Australia/Adelaide", "293");
        timeZones.put("Australia/Brisbane", "294");
        timeZones.put("Australia/Broken_Hill", "295");
        timeZones.put("Australia/Currie", "296");
        timeZones.put("Australia/Darwin", "297");
        timeZones.put("Australia/Eucla", "298");
        timeZones.put("Australia/Hobart", "299");
        timeZones.put("Australia/Lindeman", "300");
        timeZones.put("Australia/Lord_Howe", "301");
        timeZones.put("Australia/Melbourne", "302");
        timeZones.put("Australia/Perth", "303");
        timeZones.put("Australia/Sydney", "304");
        timeZones.put("Europe/Amsterdam", "305");
        timeZones.put("Europe/Andorra", "306");
        timeZones.put("Europe/Athens", "307");
        timeZones.put("Europe/Belgrade", "308");
        timeZones.put("Europe/Berlin", "309");
        timeZones.put("Europe/Bratislava", "310");
        timeZones.put("Europe/Brussels", "311");
        timeZones.put("Europe/Bucharest", "312");
        timeZones.put("Europe/Budapest", "313");
        timeZones.put("Europe/Chisinau", "314");
        timeZones.put("Europe/Copenhagen", "315");
        timeZones.put("Europe/Dublin", "316");
        timeZones.put("Europe/Gibraltar", "317");
        timeZones.put("Europe/Guernsey", "318");
        timeZones.put("Europe/Helsinki", "319");
        timeZones.put("Europe/Isle_of_Man", "320");
        timeZones.put("Europe/Istanbul", "321");
        timeZones.put("Europe/Jersey", "322");
        timeZones.put("Europe/Kaliningrad", "323");
        timeZones.put("Europe/Kiev", "324");
        timeZones.put("Europe/Lisbon", "325");
        timeZones.put("Europe/Ljubljana", "326");
        timeZones.put("Europe/London", "327");
        timeZones.put("Europe/Luxembourg", "328");
        timeZones.put("Europe/Madrid", "329");
        timeZones.put("Europe/Malta", "330");
        timeZones.put("Europe/Mariehamn", "331");
        timeZones.put("Europe/Minsk", "332");
        timeZones.put("Europe/Monaco", "333");
        timeZones.put("Europe/Moscow", "334");
        timeZones.put("Europe/Oslo", "335");
        timeZones.put("Europe/Paris", "336");
        timeZones.put("Europe/Podgorica", "337");
        timeZones.put("Europe/Prague", "338");
        timeZones.put("Europe/Riga", "339");
        timeZones.put("Europe/Rome", "340");
        timeZones.put("Europe/Samara", "341");
        timeZones.put("Europe/San_Marino", "342");
        timeZones.put("Europe/Sarajevo", "343");
        timeZones.put("Europe/Simferopol", "344");
        timeZones.put("Europe/Skopje", "345");
        timeZones.put("Europe/Sofia", "346");
        timeZones.put("Europe/Stockholm", "347");
        timeZones.put("Europe/Tallinn", "348");
        timeZones.put("Europe/Tirane", "349");
        timeZones.put("Europe/Uzhgorod", "350");
        timeZones.put("Europe/Vaduz", "351");
        timeZones.put("Europe/Vatican", "352");
        timeZones.put("Europe/Vienna", "353");
        timeZones.put("Europe/Vilnius", "354");
        timeZones.put("Europe/Volgograd", "355");
        timeZones.put("Europe/Warsaw", "356");
        timeZones.put("Europe/Zagreb", "357");
        timeZones.put("Europe/Zaporozhye", "358");
        timeZones.put("Europe/Zurich", "359");
        timeZones.put("GMT", "360"); // Special case for GMT
        timeZones.put("Indian/Antananarivo", "361");
        timeZones.put("Indian/Chagos", "362");
        timeZones.put("Indian/Christmas", "363");
        timeZones.put("Indian/Cocos", "364");
        timeZones.put("Indian/Comoro", "365");
        timeZones.put("Indian/Kerguelen", "366");
        timeZones.put("Indian/Mahe", "367");
        timeZones.put("Indian/Maldives", "368");
        timeZones.put("Indian/Mauritius", "369");
        timeZones.put("Indian/Mayotte", "370");
        timeZones.put("Indian/Reunion", "371");
        timeZones.put("Pacific/Apia", "372");
        timeZones.put("Pacific/Auckland", "373");
        timeZones.put("Pacific/Chatham", "374");
        timeZones.put("Pacific/Chuuk", "375");
        timeZones.put("Pacific/Easter", "376");
        timeZones.put("Pacific/Efate", "377");
        timeZones.put("Pacific/Enderbury", "378");
        timeZones.put("Pacific/Fakaofo", "379");
        timeZones.put("Pacific/Fiji", "380");
        timeZones.put("Pacific/Funafuti", "381");
        timeZones.put("Pacific/Galapagos", "382");
        timeZones.put("Pacific/Gambier", "383");
        timeZones.put("Pacific/Guadalcanal", "384");
        timeZones.put("Pacific/Guam", "385");
        timeZones.put("Pacific/Honolulu", "386");
        timeZones.put("Pacific/Johnston", "387");
        timeZones.put("Pacific/Kiritimati", "388");
        timeZones.put("Pacific/Kosrae", "389");
        timeZones.put("Pacific/Kwajalein", "390");
        timeZones.put("Pacific/Majuro", "391");
        timeZones.put("Pacific/Marquesas", "392");
        timeZones.put("Pacific/Midway", "393");
        timeZones.put("Pacific/Nauru", "394");
        timeZones.put("Pacific/Niue", "395");
        timeZones.put("Pacific/Norfolk", "396");
        timeZones.put("Pacific/Noumea", "397");
        timeZones.put("Pacific/Pago_Pago", "398");
        timeZones.put("Pacific/Palau", "399");
        timeZones.put("Pacific/Pitcairn", "400");
        timeZones.put("Pacific/Pohnpei", "401");
        timeZones.put("Pacific/Ponape", "402");
        timeZones.put("Pacific/Port_Moresby", "403");
        timeZones.put("Pacific/Rarotonga", "404");
        timeZones.put("Pacific/Saipan", "405");
        timeZones.put("Pacific/Tahiti", "406");
        timeZones.put("Pacific/Tarawa", "407");
        timeZones.put("Pacific/Tongatapu", "408");
        timeZones.put("Pacific/Truk", "409");
        timeZones.put("Pacific/Wake", "410");
        timeZones.put("Pacific/Wallis", "411");
    }

    /**
     * Get time zone key from value
     * @param value Value
     * @return Time zone key
     */
    public static String getTimeZoneKey(String value) {
        // timeZones must already be filled by initTimeZones, or this throws NullPointerException.
        // The scan is linear over every entry.
        for (String key : timeZones.keySet()) {
            if (timeZones.get(key).equalsIgnoreCase(value)) {
                return key;
            }
        }
        // Returned when no entry has the code.
        return "";
    }

    /**
     * Gives the offset in hours at the given instant, daylight saving included. An offset of
     * 19,800,000 ms gives 5.5.
     */
    public static float getTimezoneOffset(long timeInMills) {
        // Get date
        Calendar gc = GregorianCalendar.getInstance(Locale.getDefault());
        // Get time zone
        TimeZone timezone = gc.getTimeZone();
        // Get offset in decimal form
        return (float) timezone.getOffset(timeInMills) / (1000.0f * 3600f);
    }

    /**
     * Establishes time zone for the given check in.
     *
     * @param checkIn the check in to operate on.
     * @return the correct time zone. If cannot establish any, defaults to the system time zone.
     */
    public static TimeZone establishTimeZone(final ICheckIn checkIn)
    {
        // Starts with the system zone and is replaced only if the check-in yields a zone without
        // throwing. A null zone from the check-in also lands in the catch.
        TimeZone toReturn = GregorianCalendar.getInstance(Locale.getDefault()).getTimeZone();
        if(checkIn != null)
        {
            try
            {
                toReturn = checkIn.countDateTimeZone().toTimeZone();
            }
            catch (final Throwable tr)
            {
                Log.e(LOG_TAG, String.format("Error retrieving time zone from check-in %s.\nFalling back to default timezone", checkIn), tr);
            }
        }

        return toReturn;
    }


    /**
     * Creates a time span range from the timespanned monthAndYear.
     *
     * The created range will be a full-month timespan, i.e if monthAndYear was 02/2012, the created
     * range would be from 02/01/2012 00:00:00:000 to 02/29/2012 23:59:59:999.
     *
     * @param monthAndYear a monthAndYear to create a time span range for.
     * @return a time span range for the month specified that begins with the first millisecond of
     *         the month and end with the last millisecond of the month.
     */
    public static TimeSpanRange forMonth(final MonthAndYear monthAndYear)
    {
        Asserts.assertNotNull("monthAndYear", monthAndYear);

        final int month = monthAndYear.getMonth();
        final int year = monthAndYear.getYear();

        final Date dateOfFirstMillisecond = getFirstDayOf(month, year);
        // getFirstDayOf takes Calendar's zero-based month, so December (11) wraps to January (0)
        // of the next year.
        final Date dateOfFirstMillisecondOfNextMonth = getFirstDayOf((month + 1) % 12, year + (month == 11 ? 1 : 0));

        final long firstMillisecond = dateOfFirstMillisecond.getTime();
        // The range is inclusive at both ends. Subtracting one ms from the next month's start lets
        // the calendar decide month length and any DST change.
        final long lastMillisecond = dateOfFirstMillisecondOfNextMonth.getTime() - 1;

        return new TimeSpanRange(firstMillisecond, lastMillisecond);
    }

    /**
     * Gets the date that corresponds to the first ms of the given month.
     * @param month a month to get the first ms of.
     * @param year a year to get the first ms of.
     * @return a date that corresponds to the first ms of the given month.
     */
    private static Date getFirstDayOf(final int month, final int year)
    {
        // Starts from now in the default zone. Every field down to the millisecond is overwritten,
        // so only the zone carries over.
        final Calendar gc = GregorianCalendar.getInstance();

        gc.set(Calendar.MILLISECOND, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.DAY_OF_MONTH, 1);
        gc.set(Calendar.MONTH, month); // 0 month index, no need to overflow.
        gc.set(Calendar.YEAR, year);

        return gc.getTime();
    }

    /**
     * Returns a full name of a month represented by monthIndex.
     *
     * @param monthIndex a month index to get the name of.
     * @return a full name of a month
     */
    public static String getFullMonthName(final int monthIndex)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        final Calendar gc = GregorianCalendar.getInstance();
        // Avoid rolling over into the next month for shorter months
        gc.set(Calendar.DAY_OF_MONTH, 1);
        // monthIndex is zero-based, as in Calendar: 0 gives January in the default locale.
        gc.set(Calendar.MONTH, monthIndex);

        return sdf.format(gc.getTime());
    }

    public static Date getEndOfDay(final Date calendarDate) {
        // Sets the last millisecond of the day in the default zone. A null date yields the current
        // time.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendarDate);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);

            return calendar.getTime();
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Each side is truncated to whole minutes from the epoch before subtracting, so this counts
     * minute boundaries crossed. First = 59,000 and second = 61,000 are two seconds apart yet give
     * 1. The result is signed: a second earlier than first gives a negative count.
     */
    public static long countMinutesDifference(final long first, final long second){
        return countTimestampInMinutesFromTimestampInMilliseconds(second, DateTimeZone.getDefault())-
                countTimestampInMinutesFromTimestampInMilliseconds(first, DateTimeZone.getDefault());
    }

    /**
     * Each timestamp is counted from the epoch separately, so this is the number of day boundaries
     * between them, not elapsed time divided by a day. In UTC, 23:00 and 01:00 on consecutive days
     * give 1 although they are two hours apart. The order of the arguments does not matter.
     */
    public static int countDaysDifference(final long first, final long second){
        return Math.abs((int)(countTimestampInDaysFromTimestampInMilliseconds(first, DateTimeZone.getDefault())-
                countTimestampInDaysFromTimestampInMilliseconds(second, DateTimeZone.getDefault())));
    }

    public static String getDate(Long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format, java.util.Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(date);
        return sdf.format(calendar.getTime());
    }

    public static String getWeekDay(Long time, ICheckIn checkInLaterInTheDayCheckIn, String pattern) {
        DateTime dateTime = new DateTime(time);

        // Formats in the default zone with English names, whatever the device locale. For example,
        // "EEEE" gives the full weekday name.
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.ENGLISH).print(dateTime);
    }

    public static String getDateCurrentTimeZone(Long time, ICheckIn checkIn) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(time));
            // The time of day is shown in the check-in's zone, or in the system zone when none can
            // be read. Any failure returns an empty string.
            TimeZone timeZone = establishTimeZone(checkIn);
            Date date = cal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(timeZone);
            return sdf.format(date);
        } catch (Exception e){
            Log.e(LOG_TAG, e);
            return "";
        }
    }


    // The argument is a duration in seconds; the result is rounded to whole minutes.
    public static String getTimeString(int minutes){
        // Worked example with 3,930 s (1 h 5 min 30 s): the result is "1 hour and 6 min", because
        // the 30 leftover seconds round the minutes up. Under 30 seconds gives an empty string.
        int hours = minutes/60;
        int days = hours/60;
        String timeStr = "";

        minutes = minutes%60;
        hours= hours%60;

        if(days>0){
            if(days>1){
                timeStr = String.format("%d hours", days);
            }
            else{
                timeStr = String.format("%d hour", days);
            }

        }

        if(minutes>29){
            hours+=1;
        }

        if(hours>0){
            if(days>0){
                timeStr = timeStr.concat(" and ");
            }

            timeStr = timeStr.concat(String.format("%d min", hours));
        }

        return timeStr;
    }

    public static long getTodaysMidnightTimestamp(){
        DateTime today = new DateTime();
        // withTimeAtStartOfDay returns the first valid time of the day, which is not 00:00 where a
        // DST change skips midnight.
        DateTime midnight = today.withTimeAtStartOfDay();
        return midnight.getMillis();
    }

    public static LocalDate convertToThreeTenLocalDate(Date date) {
        return convertToThreeTenLocalDate(date.getTime());
    }

    public static LocalDate convertToThreeTenLocalDate(Long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        ZoneId zone = ZoneId.systemDefault();
        // The date is read in the system default zone, so the same timestamp can give different
        // dates on different devices.
        return instant.atZone(zone).toLocalDate();
    }

    public static long getTommorowsMidnightTimestamp(){
        DateTime today = new DateTime();
        // plusDays keeps the local time, so the gap from today's start is 23 or 25 hours across a
        // DST change.
        DateTime midnight = today.withTimeAtStartOfDay().plusDays(1);
        return midnight.getMillis();
    }




    /**
     * Returns a new Calendar that the caller owns. It is seven calendar days earlier, at the same
     * wall-clock time.
     */
    public static Calendar getWeekBeforeDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -7);
        return calendar;
    }

    public static Calendar getTommorowsDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar;
    }

    public static boolean isSameDay(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        return isSameDay(cal1, cal2);
    }

    /**
     * Checks if two calendar objects represent a same day.
     * @param cal1 a timespan to check.
     * @param cal2 a timespan to check.
     * @return true if both calendars represent a same date, false otherwise.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2)
    {
        // Each calendar's fields are read in its own zone, so two calendars in different zones
        // compare their local dates. ERA keeps BC and AD years apart.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }


    public static Date getStartOfTheWeekJodaTime(Date date, TimeZone timeZone){
        // The zone only decides which calendar date the instant falls on. toDate() then returns
        // midnight of that date in the JVM default zone. withMinimumValue picks the ISO first day,
        // Monday, whatever the locale.
        org.joda.time.LocalDate servingCalender = new org.joda.time.LocalDate(date, DateTimeZone.forTimeZone(timeZone));
        return servingCalender.dayOfWeek().withMinimumValue().toDate();
    }

    public static Date getStartOfTheWeekJodaTime(Date date){
        return getStartOfTheWeekJodaTime(date, TimeZone.getDefault());
    }

    public static Date getStartOfTheWeek(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        // Which day this is depends on the default locale: Sunday in some, Monday in others. This
        // differs from the Monday-based week of getStartOfTheWeekJodaTime.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static Date getEndOfTheWeek(Date date) {
        Date startOfTheWeek = getStartOfTheWeek(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfTheWeek);
        // The end is the next week's first midnight, an exclusive bound. It is seven calendar days
        // on, so it is 167 or 169 hours later across a DST change.
        calendar.add(Calendar.DATE, 7);
        return calendar.getTime();
    }

    public static Date weekBefore(Date aDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);
        calendar.add(Calendar.DATE, -7);
        return calendar.getTime();
    }

    public static Date weekAfter(Date aDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);
        calendar.add(Calendar.DATE, 7);
        return calendar.getTime();
    }

    public static Date convertToDate(LocalDate localDate) {
        // atStartOfDay picks the first valid time of the day in the system zone.
        return DateTimeUtils.toDate(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static boolean isBetween(long value, Date startDate, Date endDate) {
        return isBetween(value, startDate.getTime(), endDate.getTime());
    }

    public static boolean isBetween(long value, long startTime, long endTime) {
        // Both ends are inclusive. A start after the end always gives false.
        return value >= startTime && value <= endTime;
    }

    public static boolean isToday(Date date)
    {
        return isToday(date.getTime());
    }

    /**
     * Checks if the given timestamp is in the same date as current date.
     * @param timestamp a timestamp in ms since Jan 1st 1970.
     * @return true if the timestamp represents a date in the current day, false otherwise.
     */
    public static boolean isToday(final long timestamp)
    {
        // Today means the current date in the default zone.
        return isSameDay(new Date(timestamp), new Date());
    }

    public static Long getTimeStamp(final Date calendarDate) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(calendarDate);
            // Gives midnight in the default zone, in ms. A null date gives the current time
            // instead.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime().getTime();
        } catch (Exception e) {
            return new Date().getTime();
        }
    }

    public static int getHours(final long currentTimeInMilis) {
        // Total whole hours in a duration, not the hour of day: 90,061,000 ms gives 25.
        return (int) (currentTimeInMilis / 1000 / 3600);
    }

    public static int getHourOfADay(final long timestamp)
    {
        return getHourOfADay(new Date(timestamp));
    }

    public static int getHourOfADay(final Date date)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Returns 0 to 23, in the default zone.
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes(final long currentTimeInMilis) {
        // The minute part of a duration, 0 to 59 for non-negative input: 90,061,000 ms gives 1.
        return (int) ((currentTimeInMilis / 1000 / 60) % 60);
    }

    /**
     * Takes an int, so it only handles durations up to about 24.8 days. 90,061 ms gives 30.
     */
    public static int getSeconds(final int currentTimeInMilis) {
        return (currentTimeInMilis / 1000) % 60;
    }

    public static String suffixForDayInDate( Date date) {
        // create a java calendar instance
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        // get the day of the month that the date falls on
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // check if the day of the month is between 11 and 13, inclusive and
        // use the suffix "th" for these days
        if( dayOfMonth >= 11 && dayOfMonth <= 13 ) {
            return "th";
        }

        // at this point the suffix depends on the last digit
        // use the modulus operator
        switch( dayOfMonth % 10 ) {
            // So 1, 21 and 31 give "st", 22 gives "nd" and 23 gives "rd".
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static int getMonthDay(final long timestamp)
    {
        return getMonthDay(new Date(timestamp));
    }

    public static int getMonthDay(final Date date)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // One-based: the first of the month is 1.
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static int getWeekDay(final long timestamp)
    {
        return getWeekDay(new Date(timestamp));
    }

    public static int getWeekDay(final Date date)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Calendar.SUNDAY is 1 and SATURDAY is 7, whatever the locale's first day of week.
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int getMonth(final long timestamp)
    {
        return getMonth(new Date(timestamp));
    }

    public static int getMonth(final Date date)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Zero-based: January is 0.
        return c.get(Calendar.MONTH);
    }

    public static int getMaxDaysInMonth(final long timestamp)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date(timestamp));

        // Returns 28 to 31, for the month in the default zone.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static long getYearLenghtInMilliseconds(final long date)
    {
        final DateTimeZone dateTimeZone = DateTimeZone.getDefault();

        final DateTime startDateTime = new DateTime(date, dateTimeZone);
        // This is the length of the calendar year containing date, from its first midnight to the
        // next year's. That is 31,536,000,000 ms for 365 days and 31,622,400,000 for 366, unless
        // the zone's standard offset changes within the year.
        final DateTime selectedDate = startDateTime.withDayOfYear(1);
        final DateTime setelectedDateAtMidnight = selectedDate.withTimeAtStartOfDay();
        final DateTime nextYear = setelectedDateAtMidnight.plusYears(1);

        final Interval interval = new Interval(setelectedDateAtMidnight, nextYear);

        return interval.toDurationMillis();
    }

    public static Date convertToUTC(Date date, Context context){
        return date;
    }
}
