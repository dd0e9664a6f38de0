package com.tellalio.android.argus.check_ins.timeline.objects;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

/**
 * Timeline object sharing one ID for multiple check-ins belonging to different
 * types on the same day.
 */
public class DayTimelineObject extends TitleSubtitleTimelineObject{
    /**
     * Timestamp for date of check-ins represented or today for empty object.
     */
    private long mTimestampInDays;

    /** Month and day, e.g. "JUN 17". */
    private SimpleDateFormat mTitleFormatter = new SimpleDateFormat("MMM dd", Locale.US);
    /** Day of week, e.g. "MONDAY". */
    private SimpleDateFormat mSubtitleFormatter = new SimpleDateFormat("cccc", Locale.US);
    /** Year, e.g. "2013". */
    private SimpleDateFormat mSubtitleYearFormatter = new SimpleDateFormat("yyyy", Locale.US);

    /**
     * Creates DayTimelineObject for given list of ICheckIns.
     *
     * @param checkIns ICheckIns associated with object (last is used
     *                 to compute date of displayed check-ins).
     */
    public DayTimelineObject(List<ICheckIn> checkIns) {
        // A null list is treated as empty, so getAssociatedCheckIns never returns null.
        if (checkIns == null) {
            checkIns = Collections.emptyList();
        }
        ICheckIn checkIn = null;
        if (!checkIns.isEmpty()) {
            // The last check-in decides the day, its id and the labels. An empty list skips all
            // formatting, which leaves title, subtitle and the check-in null and the day at 0.
            checkIn = checkIns.get(checkIns.size() - 1);
            mTimestampInDays = checkIn.countTimestampInDays();
            long timestamp = checkIn.getTimeStamp();
            DateTimeZone dateTimeZone = checkIn.countDateTimeZone();
            TimeZone timeZone = dateTimeZone != null ? dateTimeZone.toTimeZone() : null;

            // The calendar holds the current time in the device zone. The cutoff below is measured
            // from the device's today, not from the check-in's zone.
            Calendar calendar = GregorianCalendar.getInstance();
            if (timeZone == null) {
                timeZone = calendar.getTimeZone();
            }
            // Cut off the current time to the start of today
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Move the calendar to the first day of the month 11 months ago
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Example: any day in June moves the calendar to the first of July a year earlier at
            // 00:00.
            calendar.add(Calendar.MONTH,-11);

            // The labels use the check-in's own zone, so they show its local day even when the
            // device zone differs. The device zone is the fallback.
            mTitleFormatter.setTimeZone(timeZone);
            mSubtitleFormatter.setTimeZone(timeZone);
            mSubtitleYearFormatter.setTimeZone(timeZone);

            // For timestamps older than that display the year instead of the day of week
            if (timestamp < calendar.getTimeInMillis()) {
                subtitle = mSubtitleYearFormatter.format(new Date(timestamp)).toUpperCase(Locale.getDefault());
            } else {
                subtitle = mSubtitleFormatter.format(new Date(timestamp)).toUpperCase(Locale.getDefault());
            }
            title = mTitleFormatter.format(new Date(timestamp)).toUpperCase(Locale.getDefault());
        }
        // initialize is given a null check-in, and it sets the check-in field to null. The real
        // check-in and list must therefore be assigned after this call, not before it.
        initialize("date:", String.valueOf(mTimestampInDays),null);
        // Gives the same "date:{days}" string that initialize built, using the shared format.
        this.id = newIdForTimestampInDays(mTimestampInDays);
        this.checkIns = checkIns;
        this.checkIn = checkIn;
    }

    /**
     * Creates today DayTimelineObject with no associated check-ins.
     */
    public DayTimelineObject() {
        // With no check-in, the device zone decides both the day number and the labels.
        long timeNow = System.currentTimeMillis();
        TimeZone timeZone = GregorianCalendar.getInstance().getTimeZone();
        mTimestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(timeNow,
                DateTimeZone.forTimeZone(timeZone));
        mTitleFormatter.setTimeZone(timeZone);
        mSubtitleFormatter.setTimeZone(timeZone);
        subtitle = mSubtitleFormatter.format(new Date(timeNow)).toUpperCase(Locale.getDefault());
        title = mTitleFormatter.format(new Date(timeNow)).toUpperCase(Locale.getDefault());
        initialize("date:", String.valueOf(mTimestampInDays), null);
        this.id = newIdForTimestampInDays(mTimestampInDays);
        this.checkIns = Collections.emptyList();
        this.checkIn = null;
    }

    /**
     * Counts id for a day object.
     *
     * Format is "date:{timestamp in days}"
     *
     * @param timestampInDays Timestamp of the day.
     * @return Id for the day object.
     */
    public static final String newIdForTimestampInDays(long timestampInDays) {
        // Example: day 16000 gives "date:16000". Every DayTimelineObject for that day has this id,
        // whatever its check-ins.
        return "date:" + timestampInDays;
    }

    @Override
    public String getType() {
        return "date";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSubtype() {
        return null;
    }

    /**
     * @return Always 0.
     */
    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public long getTimestampInDays() {
        return mTimestampInDays;
    }

    @Override
    public boolean isEnabled() {
        // Unlike the other timeline objects in this package, day objects report themselves as not
        // enabled.
        return false;
    }
}
