package com.tellalio.android.argus.calories;

import android.graphics.Path;

/**
 * One slice of the PieChartView: its value, colour and label, and the angles, share and path the
 * view computes for it while drawing.
 */
public class PieChartData {
    public float value;
    public int color;
    public String title = "";
    public boolean selected;

    public float percentage;
    public float startAngle;
    public float endAngle;
    public float currentAngle;
    public float radius;
    public Path path;
}
