/*
 * Formats a blood pressure reading as a rounded whole number plus " mmHg", with the unit shrunk by
 * a relative size span. Its output matches BloodPressureDiastolicFormatter. The decorator is not
 * applied, and formatPlural returns null.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;

import java.util.Locale;

public class BloodPressureStatolicFormatter implements NumberFormatter {

    private float mRelativeUnitsHeight = SUGGESTED_RELATIVE_UNITS_HEIGHT;

    @Override
    public void setRelativeUnitsHeight(float relativeHeight) {
        // Clamps the span scale into 0.1 to 1.0, so out-of-range inputs such as 2.0 or 0.0 become
        // 1.0 or 0.1.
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
        // 119.5 rounds up to 120, giving "120 mmHg".
        final String formated = String.format(Locale.getDefault(), "%s mmHg", (int) Math.round(value.doubleValue()));
        final SpannableString result = new SpannableString(formated);
        result.setSpan(
                new RelativeSizeSpan(mRelativeUnitsHeight),
                formated.length() - 4,
                formated.length(),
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
        return "mmHg";
    }


    @Override
    public void setPreciseFormat(boolean precise, int precision) {
        // Not implemented
    }
}
