// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Bar and scatter data drawn in one chart; its data sets are those of both parts. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private BarData barData;
    private ScatterData scatterData;

    public void setData(BarData data) {
        barData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        scatterData = data;
        notifyDataChanged();
    }

    public BarData getBarData() {
        return barData;
    }

    public ScatterData getScatterData() {
        return scatterData;
    }

    @Override
    public List<DataSet<? extends Entry>> getDataSets() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (barData != null) sets.addAll(barData.getDataSets());
        if (scatterData != null) sets.addAll(scatterData.getDataSets());
        return sets;
    }
}
