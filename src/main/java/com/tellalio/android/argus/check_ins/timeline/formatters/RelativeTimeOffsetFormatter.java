/*
 * Turns a millisecond offset from local midnight into a clock time for today, in 24-hour "HH:mm"
 * or 12-hour "hh:mm a" form following the device setting. The SimpleDateFormat is cached together
 * with the mode it was built for, and it is rebuilt only when that setting changes. In 12-hour
 * mode the AM/PM marker is shrunk with a RelativeSizeSpan whose scale comes from
 * setRelativeUnitsHeight.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formatter, which converts from long milliseconds, to "HH:mm" or "hh:mm a" String.
 */
public class RelativeTimeOffsetFormatter implements TimeFormatter {

    private transient SimpleDateFormat mSimpleDateFormat;
    private transient Boolean mIs24HourMode;


    /**
     * Scale for the AM/PM marker. The setter clamps it to 0.1–1, so 1.5 becomes 1 and 0.05 becomes
     * 0.1.
     */
    private float mRelativeUnitsHeight = 0.65f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }


    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {

    }

    @Override
    public CharSequence format(Number value) {
        return format(value, null);
    }

    @Override
    public CharSequence format(Number value, CharSequenceDecorator decorator) {
        if (value == null) return null;


        Boolean is24HourFormat = DateFormat.is24HourFormat(AppContextProvider.getContext());
        // The setting is read on every call, so a change made while the app runs takes effect on
        // the next format.
        if (mIs24HourMode == null || !mIs24HourMode.equals(is24HourFormat)) {
            mIs24HourMode = is24HourFormat == null ? DateFormat.is24HourFormat(AppContextProvider.getContext()) : is24HourFormat;
            if (mIs24HourMode) {
                mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            }
            else {
                mSimpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }
        }
        // Starts from today's local midnight and adds the offset, e.g. 34200000 ms (9.5 hours)
        // gives "09:30" or "09:30 AM".
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + value.longValue());
        // Formats in the calendar's zone so the printed time matches the midnight it was built
        // from.
        mSimpleDateFormat.setTimeZone(calendar.getTimeZone());
        String result = mSimpleDateFormat.format(calendar.getTime());
        CharSequence returnResult = (decorator != null) ? decorator.decorate(result) : result;
        if (!mIs24HourMode) {
            SpannableString spannableString = new SpannableString(returnResult);
            // The span runs from the last space to the end, e.g. " PM" in "09:30 PM".
            spannableString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight), result.lastIndexOf(' '), result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            returnResult = spannableString;
        }
        return returnResult;
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        return "";
    }


}
