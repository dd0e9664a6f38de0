/*
 * Renders a duration in seconds as colon-separated clock text in one of three forms: h:mm:ss, m:ss
 * or bare minutes. The alwaysFull flag forces the three-part form. The optional decorator is
 * applied to the finished text. No unit is reported, and the span and precision setters do
 * nothing.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.util.Locale;

public class DurationFormatter implements TimeFormatter {

    private boolean mAlwaysFull;

    public DurationFormatter() {
        this(false);
    }

    public DurationFormatter(boolean alwaysFull) {
        mAlwaysFull = alwaysFull;
    }

    public void setAlwaysFull(boolean alwaysFull) {
        mAlwaysFull = alwaysFull;
    }

    public boolean isAlwaysFull() {
        return mAlwaysFull;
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
        // intValue drops fractional seconds; minutes and hours come from integer division before
        // the remainders are taken.
        final int seconds = value.intValue();
        final int minutes = seconds / 60;
        final int hours = minutes / 60;

        final int secondsPart = seconds % 60;
        final int minutesPart = minutes % 60;

        final CharSequence result;
        // For 3725 seconds: hours 1, minutesPart 2, secondsPart 5, giving "1:02:05".
        if (isAlwaysFull() || hours > 0) {
            // Locale.US keeps the digits and separators independent of the device locale.
            result = String.format(Locale.US, "%d:%02d:%02d", hours, minutesPart, secondsPart);
        } else if (secondsPart > 0) {
            result = String.format(Locale.US, "%d:%02d", minutesPart, secondsPart);
        } else {
            result = String.format(Locale.US, "%d", minutesPart);
        }
        if (decorator != null) {
            return decorator.decorate(result);
        } else {
            return result;
        }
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
    public void setRelativeUnitsHeight(float relativeHeight) {
        // Not implemented
    }

    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
