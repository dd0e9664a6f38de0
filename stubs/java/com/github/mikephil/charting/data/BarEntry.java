// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.data;

/** A bar from zero up (or down) to y at x. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
