package com.tellalio.android.argus.glucose_chart.model;

/**
 * Model that represents an after/before meal or other Glucose value on a chart.
 */
public class GlucoseValue {

    public final double value;

    /**
     * Denotes how much days ago the check in was created.
     */
    public final int daysFromEnd;

    /**
     * The argument order is daysFromEnd (X) first, then value (Y).
     */
    public GlucoseValue(int daysFromEnd, double value) {
        this.daysFromEnd = daysFromEnd;
        this.value = value;
    }

}
