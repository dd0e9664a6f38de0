// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** An axis: its range (set, or taken from the data), labels, grid lines and limit lines. */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private float minimum;
    private float maximum = 1f;
    private boolean customMinimum;
    private boolean customMaximum;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private boolean drawAxisLine = true;
    private int axisLineColor = Color.GRAY;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean forceLabelCount;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /** Null until one is set; labels are then printed with as many digits as their spacing needs. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public float getAxisMinimum() {
        return minimum;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        minimum = min;
    }

    public void resetAxisMinimum() {
        customMinimum = false;
    }

    public float getAxisMaximum() {
        return maximum;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        maximum = max;
    }

    public void resetAxisMaximum() {
        customMaximum = false;
    }

    /**
     * Takes the bounds not set by hand from the data, widened by space (a share of the data's
     * span) at each end. With no data (NaN) the range is 0..1.
     */
    public void calculate(float dataMin, float dataMax, float space) {
        if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
            dataMin = 0f;
            dataMax = 1f;
        }
        if (dataMin == dataMax) {
            dataMin -= 1f;
            dataMax += 1f;
        }
        float pad = (dataMax - dataMin) * space;
        if (!customMinimum) minimum = dataMin - pad;
        if (!customMaximum) maximum = dataMax + pad;
        if (maximum <= minimum) maximum = minimum + 1f;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** With force, exactly count labels evenly from one end of the shown range to the other. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
        this.forceLabelCount = force;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        this.granularityEnabled = enabled;
    }

    /** The smallest step between two labels; setting it turns the rule on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Label values between from and to: forced ones, or multiples of a round step (1, 2 or 5 x 10^n). */
    public float[] labelValues(float from, float to) {
        float range = to - from;
        if (!(range > 0)) return new float[0];
        if (forceLabelCount) {
            float[] out = new float[labelCount];
            for (int i = 0; i < labelCount; i++) out[i] = from + i * range / (labelCount - 1);
            return out;
        }
        double step = labelStep(range);
        double first = Math.ceil(from / step) * step;
        int n = (int) Math.floor((to - first) / step + 1e-6) + 1;
        float[] out = new float[Math.max(n, 0)];
        for (int i = 0; i < out.length; i++) out[i] = (float) (first + i * step);
        return out;
    }

    /** The spacing labelValues uses when labels are not forced. */
    public double labelStep(float range) {
        double raw = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * magnitude;
        return granularityEnabled ? Math.max(step, granularity) : step;
    }
}
