/*
 * Formats a heart rate as a rounded whole number followed by " bpm". The decorator is applied to
 * the whole text, and the unit is then scaled with a relative size span.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.util.Locale;

public class HeartRateFormatter implements NumberFormatter {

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
        // 71.5 rounds to 72, giving "72 bpm".
        CharSequence formatedValue = String.format(
                Locale.getDefault(),
                "%d bpm", (int) Math.round(value.doubleValue())
        );

        if (decorator != null) {
            formatedValue = decorator.decorate(formatedValue);
        }

        final SpannableString result = new SpannableString(formatedValue);
        // Covers the last three characters, the label, as long as the decorator keeps the length;
        // upper-casing gives "72 BPM" and still fits.
        result.setSpan(
                new RelativeSizeSpan(mRelativeUnitsHeight),
                formatedValue.length() - 3,
                formatedValue.length(),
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
        return "bpm";
    }

    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
