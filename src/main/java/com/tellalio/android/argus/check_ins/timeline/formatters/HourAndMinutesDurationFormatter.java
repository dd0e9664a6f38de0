/*
 * Renders a duration in seconds as hours and minutes, e.g. "1h 15min", or as minutes alone below
 * an hour, dropping seconds. After optional decoration, the "min" label is scaled down with a
 * relative size span measured from the end of the text. When hours appear, the "h" is scaled the
 * same way.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.util.Locale;

public class HourAndMinutesDurationFormatter implements TimeFormatter {

    private float mRelativeUnitsHeight = SUGGESTED_RELATIVE_UNITS_HEIGHT;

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
        final int seconds = value.intValue();
        final int minutes = seconds / 60;
        final int hours = minutes / 60;

        // Leftover seconds are discarded, so 4559 seconds gives the same text as 4500.
        final int minutesPart = minutes % 60;

        final CharSequence result;
        if (hours > 0) {
            result = String.format(Locale.US, "%dh %02dmin", hours, minutesPart);
        } else {
            // Below an hour the minutes are zero-padded, so 300 seconds gives "05min" and 30
            // seconds gives "00min".
            result = String.format(Locale.US, "%02dmin", minutesPart);
        }

        final CharSequence formatedValue;
        if (decorator != null) {
            formatedValue = decorator.decorate(result);
        } else {
            formatedValue = result;
        }

        final SpannableString spannableString = new SpannableString(formatedValue);
        // The last three characters are the "min" label.
        spannableString.setSpan(
                new RelativeSizeSpan(mRelativeUnitsHeight),
                formatedValue.length() - 3,
                formatedValue.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );

        if (hours > 0) {
            // For "1h 15min" (length 8) this covers indices 1 and 2, the "h" and the following
            // space. The offsets hold for any hour count because the minutes part always has two
            // digits.
            spannableString.setSpan(
                    new RelativeSizeSpan(mRelativeUnitsHeight),
                    formatedValue.length() - 7,
                    formatedValue.length() - 5,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
        }

        return spannableString;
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
