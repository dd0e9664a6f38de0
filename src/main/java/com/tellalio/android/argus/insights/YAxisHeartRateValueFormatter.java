/*
 * Formats axis labels with zero decimal places and draws an empty label at exactly the configured
 * min and max values.
 */
package com.tellalio.android.argus.insights;

import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;

/**
 * Hides the axis labels at the given minimum and maximum values.
 */
public class YAxisHeartRateValueFormatter extends DefaultAxisValueFormatter {

    private final float min;
    private final float max;

    public YAxisHeartRateValueFormatter(float min, float max) {
        super(0);
        this.min = min;
        this.max = max;
    }

    @Override
    public String getFormattedValue(float value) {
        // Exact float comparison: only values equal to min or max are blanked.
        if (value == min || value == max) {
            return "";
        } else {
            return super.getFormattedValue(value);
        }
    }
}
