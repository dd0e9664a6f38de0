// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a chart draws, with their x range and the y range of each axis side. */
public class ChartData<D extends DataSet<? extends Entry>> {
    private final List<D> dataSets = new ArrayList<>();
    private float xMin = Float.NaN;
    private float xMax = Float.NaN;
    private final float[] yMin = {Float.NaN, Float.NaN};
    private final float[] yMax = {Float.NaN, Float.NaN};

    @SafeVarargs
    public ChartData(D... sets) {
        dataSets.addAll(Arrays.asList(sets));
        notifyDataChanged();
    }

    public List<D> getDataSets() {
        return dataSets;
    }

    public void addDataSet(D set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    public boolean removeDataSet(Object set) {
        boolean removed = dataSets.remove(set);
        notifyDataChanged();
        return removed;
    }

    public D getDataSetByLabel(String label, boolean ignoreCase) {
        for (D set : dataSets) {
            if (ignoreCase ? label.equalsIgnoreCase(set.getLabel()) : label.equals(set.getLabel())) {
                return set;
            }
        }
        return null;
    }

    public void clearValues() {
        dataSets.clear();
        notifyDataChanged();
    }

    public void setDrawValues(boolean enabled) {
        for (D set : getDataSets()) set.setDrawValues(enabled);
    }

    public void setValueTextColor(int color) {
        for (D set : getDataSets()) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (D set : getDataSets()) set.setValueTextSize(size);
    }

    /** Recomputes the ranges after entries or sets changed. Bars count from zero. */
    public void notifyDataChanged() {
        xMin = xMax = Float.NaN;
        yMin[0] = yMin[1] = yMax[0] = yMax[1] = Float.NaN;
        for (D set : getDataSets()) {
            int side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (Entry e : set.getEntries()) {
                xMin = min(xMin, e.getX());
                xMax = max(xMax, e.getX());
                yMin[side] = min(yMin[side], e.getY());
                yMax[side] = max(yMax[side], e.getY());
                // Taking in zero for every bar entry is this stub's own rule; MPAndroidChart's bar
                // data sets widen the range only by the entries' own values.
                if (e instanceof BarEntry) {
                    yMin[side] = min(yMin[side], 0f);
                    yMax[side] = max(yMax[side], 0f);
                }
            }
        }
    }

    private static float min(float a, float b) {
        return Float.isNaN(a) ? b : Math.min(a, b);
    }

    private static float max(float a, float b) {
        return Float.isNaN(a) ? b : Math.max(a, b);
    }

    /** NaN while there are no entries. */
    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** NaN while no entry depends on that side. */
    public float getYMin(YAxis.AxisDependency side) {
        // Gives NaN for a side without entries; MPAndroidChart instead returns the other side's
        // bound when one side has none.
        return yMin[side.ordinal()];
    }

    public float getYMax(YAxis.AxisDependency side) {
        return yMax[side.ordinal()];
    }
}
