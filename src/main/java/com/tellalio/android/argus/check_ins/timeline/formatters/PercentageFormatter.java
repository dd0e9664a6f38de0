/*
 * Formats a number as a percentage string: the value is printed as given, without scaling by 100,
 * with thousands grouping and a fixed number of decimals, followed by "%".
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.Asserts;

public class PercentageFormatter implements NumberFormatter {

    /**
     * Decimal places used in the format pattern; zero when the no-argument constructor is used,
     * and the constructor requires it to be non-negative.
     */
    private final int mNumberOfDigits;

    public PercentageFormatter() {
        this(0);
    }

	public PercentageFormatter(int numberOfDigits) {
		Asserts.assertTrue(numberOfDigits >= 0);
		
        mNumberOfDigits = numberOfDigits;
    }

    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {
        // precise format is not supported by this formatter
    }

    private float mRelativeUnitsHeight = 0.65f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }

    @Override
    public CharSequence format(final Number value) {
        return format(value, null);
    }

    @Override
    public CharSequence format(final Number value, CharSequenceDecorator decorator) {
        String result = null;

		// A null value yields null rather than an empty string.
		if (value != null)
		{
            // Builds e.g. "%,.2f" for two digits, so 1234.5 becomes "1,234.50%" in a locale that
            // groups with commas.
            String pattern = "%,." + mNumberOfDigits + "f";

            result = String.format(pattern, value.doubleValue());

            result += getUnit();
        }

        return result;
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

    @Override
    public CharSequence getUnit() {
        return "%";
    }

}
