// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Prints values with a fixed number of decimal digits and grouped thousands. */
public class DefaultValueFormatter extends ValueFormatter {
    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,##0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
