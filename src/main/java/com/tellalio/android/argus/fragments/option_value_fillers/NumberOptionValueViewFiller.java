/*
 * Formats a NumberOptionValue into a TextView after converting it from SI units with the option's
 * UnitsConverter. When no fraction separator is set, the value is printed as a plain decimal with
 * a digit count derived from the fraction range. When a separator is set, the whole and fraction
 * parts are written separately, each with an optional NumberPicker.Formatter. Both styles append
 * the unit abbreviation when the converter provides one. A null value shows "---", followed by the
 * unit if there is one.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

public class NumberOptionValueViewFiller implements OptionValueViewFiller<TextView, NumberOptionValue> {


    /**
     * Returns "---" for a null value. Otherwise it converts the value and prints it with
     * fractionDigits decimals; negative digit counts are treated as 0. String.format uses the
     * default locale, so the decimal mark follows it. For example, 1.5 with 2 digits gives "1.50",
     * followed by a space and the abbreviation when there is one.
     */
    public final static CharSequence formatNumberValue(final Double rawValue, final int fractionDigits, UnitsConverter unitsConverter) {
        CharSequence fallbackValue = "---";
        if (rawValue != null) {
            final int floatingNumCount = Math.max(0, fractionDigits);
            final Double newValue = unitsConverter.convertFromSIUnits(rawValue);
            final Object value = floatingNumCount > 0 ? newValue : (int)Math.round(newValue);
            fallbackValue = String.format("%." + floatingNumCount + "f", value);
            CharSequence newUnitString = unitsConverter.unitAbbreviation();
            if (newUnitString != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(fallbackValue);
                builder.append(" ").append(newUnitString);
                fallbackValue = builder;
            }
        }
        return fallbackValue;
    }

    /**
     * maxFractionToDisplay is the number of steps in the fractional part rather than a digit
     * count. The fraction is scaled by it and rounded to an integer. The result is the whole part,
     * then a space, the separator and the zero-padded fraction, then a space and the unit
     * abbreviation when there is one.
     */
    public final static CharSequence formatNumberValue(final Double rawValue, final int maxFractionToDisplay, final CharSequence fractionSeparator, final UnitsConverter unitsConverter, NumberPicker.Formatter majorNumberFormatter, NumberPicker.Formatter minorNumberFormatter) {
        CharSequence fallbackValue = "---";
        if (rawValue != null) {

            // Digits needed to print fractions up to maxFractionToDisplay: 100 gives ceil(log10
            // 100) = 2, 12 gives 2, and 1 gives log10 1 = 0, raised to 1. A value of 0 or less
            // prints no fraction part at all.
            final int fractionPartLength = maxFractionToDisplay <= 0 ? 0 : Math.max(1, (int)Math.ceil(Math.log10(maxFractionToDisplay)));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            fallbackValue = builder;
            final Double newValueObj = unitsConverter.convertFromSIUnits(rawValue);
            int majorPart = newValueObj.intValue();
            // For example, 3.25 with maxFractionToDisplay 100 gives majorPart 3 and fractionPart
            // round(100 × 0.25) = 25.
            int fractionPart = (int)Math.round(maxFractionToDisplay * (newValueObj - newValueObj.intValue()));
            // Rounding can reach the full step count: 3.997 with 100 gives round(99.7) = 100. That
            // value is carried into the whole part as 4 with fraction 0, so "3 100" is never
            // printed.
            if (maxFractionToDisplay > 0 && fractionPart == maxFractionToDisplay) {
                majorPart++;
                fractionPart = 0;
            }


            if (majorNumberFormatter != null) {
                builder.append(majorNumberFormatter.format(majorPart));
            } else {
                builder.append(majorPart + "");
            }
            if (fractionPartLength > 0) {
                // A space is written before the separator, so the output looks like "4 " followed
                // by the separator and then "00".
                builder.append(" ").append(fractionSeparator);
                if (minorNumberFormatter == null) {
                    builder.append(String.format("%0" + fractionPartLength + "d", fractionPart));
                } else {
                    builder.append(minorNumberFormatter.format(fractionPart));
                }
            }

            CharSequence newUnitString = unitsConverter.unitAbbreviation();
            if (newUnitString != null) {
                builder.append(" ").append(newUnitString);
            }
        }
        return fallbackValue;
    }

    @Override
    public void fillOptionView(final TextView targetView, final NumberOptionValue numberOptionValue) {
        final Double rawValue = numberOptionValue.getValue();
        if (rawValue != null) {
            // With no separator, the fraction range is turned into a digit count using the same
            // log10 rule as the other overload, and the plain decimal overload is used.
            if (numberOptionValue.getFractionSeparator() == null) {
                final int maxFraction = numberOptionValue.getFractionRange();
                final int floatingNumCount = maxFraction <= 0 ? 0 : Math.max(1, (int)Math.ceil(Math.log10(numberOptionValue.getFractionRange())));
                targetView.setText(formatNumberValue(rawValue, floatingNumCount, numberOptionValue.getUnitsConverter()));
            } else {
                targetView.setText(formatNumberValue(rawValue, numberOptionValue.getFractionRange(), numberOptionValue.getFractionSeparator(), numberOptionValue.getUnitsConverter(), numberOptionValue.getMajorNumbersFormatter(), numberOptionValue.getMinorNumbersFormatter()));
            }
        } else {
            // The null case still shows the unit, for example "---" followed by a space and the
            // abbreviation, so the label keeps its unit while the value is empty.
            StringBuilder builder = new StringBuilder();
            builder.append("---");
            CharSequence newUnitString = numberOptionValue.getUnitsConverter().unitAbbreviation();
            if (newUnitString != null) {
                builder.append(" ").append(newUnitString);
            }
            targetView.setText(builder.toString());
        }
    }

    @Override
    public void setViewState(final View hostView, final TextView optionView, final NumberOptionValue numberOptionValue) {
        hostView.setClickable(numberOptionValue.isEnabled());
        hostView.setEnabled(numberOptionValue.isEnabled());
        optionView.setEnabled(numberOptionValue.isEnabled());
    }
}
