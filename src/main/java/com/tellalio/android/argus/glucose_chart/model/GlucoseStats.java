/*
 * Accumulates a running total, count, min and max over float values added one at a time; adding 5
 * then 7 gives min 5, max 7 and average 6.
 */
package com.tellalio.android.argus.glucose_chart.model;

/**
 * Helper class that holds the info about min, max and average values.
 */
public class GlucoseStats {
    public float min = Float.MAX_VALUE, max = Float.MIN_VALUE;
    private float total;
    private int count = 0;

    public GlucoseStats addValue(float value) {
        total += value;
        count++;
        min = (value < min) ? value : min;
        max = (value > max) ? value : max;
        return this;
    }

    /**
     * With no values added this returns positive infinity, so check noData first.
     */
    public float average() {
        if (count == 0) {
            return Float.POSITIVE_INFINITY;
        }
        return total / count;
    }

    public boolean noData() {
        return count == 0;
    }
}
