package com.tellalio.android.argus.settings;

import android.content.Intent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar month: month 0-11 as {@link Calendar} counts them, and year. Ordered by time, the
 * earliest first.
 */
public final class MonthAndYear implements Serializable, Comparable<MonthAndYear> {

    private static final long serialVersionUID = 1L;

    /** The intent extra a picked month travels in (see {@link MonthPickerActivity}). */
    static final String EXTRA_MONTH_AND_YEAR = "com.tellalio.android.argus.settings.MONTH_AND_YEAR";

    private final int mMonth;
    private final int mYear;

    public MonthAndYear(int month, int year) {
        mMonth = month;
        mYear = year;
    }

    /** The month and year of the given time, in the device's time zone. */
    public MonthAndYear(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        mMonth = calendar.get(Calendar.MONTH);
        mYear = calendar.get(Calendar.YEAR);
    }

    public static MonthAndYear now() {
        return new MonthAndYear(System.currentTimeMillis());
    }

    /** The month a result intent carries, or null. */
    public static MonthAndYear fromIntent(Intent intent) {
        return intent == null ? null : (MonthAndYear) intent.getSerializableExtra(EXTRA_MONTH_AND_YEAR);
    }

    public int getMonth() {
        return mMonth;
    }

    public int getYear() {
        return mYear;
    }

    /** E.g. "March 2021", in the device's language. */
    public String toFormattedString() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth, 1);
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    @Override
    public int compareTo(MonthAndYear other) {
        return mYear != other.mYear ? Integer.compare(mYear, other.mYear) : Integer.compare(mMonth, other.mMonth);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MonthAndYear && ((MonthAndYear) o).mMonth == mMonth && ((MonthAndYear) o).mYear == mYear;
    }

    @Override
    public int hashCode() {
        return mYear * 12 + mMonth;
    }

    @Override
    public String toString() {
        return "MonthAndYear{" + (mMonth + 1) + "/" + mYear + "}";
    }
}
