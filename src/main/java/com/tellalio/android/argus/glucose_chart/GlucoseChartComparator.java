/*
 * Orders glucose values by daysFromEnd, ascending, by subtraction: values at 3 and 10 compare as
 * -7.
 */
package com.tellalio.android.argus.glucose_chart;

import com.tellalio.android.argus.glucose_chart.model.GlucoseValue;

import java.util.Comparator;

/*package-private*/ class GlucoseChartComparator implements Comparator<GlucoseValue> {
    @Override
    public int compare(GlucoseValue o1, GlucoseValue o2) {
        return o1.daysFromEnd - o2.daysFromEnd;
    }
}
