// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.highlight;

/** Where a selected entry is drawn, in view pixels. */
public class Highlight {
    private final float xPx;
    private final float yPx;

    public Highlight(float xPx, float yPx) {
        this.xPx = xPx;
        this.yPx = yPx;
    }

    public float getXPx() {
        return xPx;
    }

    public float getYPx() {
        return yPx;
    }
}
