// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A line across the chart at one value of its axis. */
public class LimitLine {
    private final float limit;
    private int lineColor = Color.rgb(237, 91, 91);

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }
}
