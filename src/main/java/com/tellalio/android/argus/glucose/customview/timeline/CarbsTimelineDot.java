/*
 * Marks a timeline dot as a carbs amount, with getMax fixed at 100.
 */
package com.tellalio.android.argus.glucose.customview.timeline;

public class CarbsTimelineDot extends TimelineDot {
    public CarbsTimelineDot(int value, long time, int color) {
        super(value, time, color);
    }

    @Override
    public float getMax() {
        return 100;
    }
}
