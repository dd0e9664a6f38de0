/*
 * Renders a duration in seconds as hours and minutes through a format pattern, by default
 * zero-padded "hh:mmh". The final character is then shrunk with a relative size span. A custom
 * pattern must accept two integer arguments, hours then minutes.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.util.Locale;

public class HoursDurationFormatter implements TimeFormatter {

    private static final String DEFAULT_TIME_FORMAT = "%02d:%02dh";

    private final String mTimeFormat;
    private float mRelativeUnitsHeight = SUGGESTED_RELATIVE_UNITS_HEIGHT;

    public HoursDurationFormatter() {
        this(DEFAULT_TIME_FORMAT);
    }

    public HoursDurationFormatter(String timeFormat) {
        mTimeFormat = timeFormat;
    }

    @Override
    public void setRelativeUnitsHeight(float relativeHeight) {
        // Clamps the span scale into 0.1 to 1.0.
        mRelativeUnitsHeight = Math.max(0.1f, Math.min(1.0f, relativeHeight));
    }

    @Override
    public CharSequence format(Number value) {
        return format(value, null);
    }

    @Override
    public CharSequence format(Number value, CharSequenceDecorator decorator) {
        if (value == null) {
            return null;
        }
        // Seconds are discarded: 5400 seconds gives 90 minutes, hours 1 and minutesPart 30, so the
        // default pattern yields "01:30h".
        final int minutes = value.intValue() / 60;
        final int hours = minutes / 60;

        final int minutesPart = minutes % 60;
        CharSequence formatedValue;
        formatedValue = String.format(Locale.US, mTimeFormat,
                hours, minutesPart
        );

        if (decorator != null) {
            formatedValue = decorator.decorate(formatedValue);
        }

        final SpannableString result = new SpannableString(formatedValue);
        // Only the last character is scaled, which with the default pattern is the "h"; a custom
        // pattern decides what that character is.
        result.setSpan(
                new RelativeSizeSpan(mRelativeUnitsHeight),
                result.length() - 1,
                result.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        return result;
    }


    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        return "";
    }

    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
