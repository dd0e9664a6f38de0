// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

/** Draws scatter data sets; their points are circles. */
public class ScatterChart extends AxisChart<ScatterData> {
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
