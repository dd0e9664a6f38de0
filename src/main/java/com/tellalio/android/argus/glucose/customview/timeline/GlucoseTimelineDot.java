/*
 * Marks a timeline dot as a glucose reading, with getMax fixed at 250.
 */
package com.tellalio.android.argus.glucose.customview.timeline;

public class GlucoseTimelineDot extends TimelineDot {
    public GlucoseTimelineDot(int value, long time, int color) {
        super(value, time, color);
    }

    @Override
    public float getMax() {
        return 250;
    }
}
