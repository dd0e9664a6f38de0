// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/** Draws bar and scatter data in one chart, one kind over the other in the draw order. */
public class CombinedChart extends AxisChart<CombinedData> {
    public enum DrawOrder { BAR, SCATTER }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.SCATTER};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kinds first in the array are drawn first, so later ones lie on top. */
    public void setDrawOrder(DrawOrder[] order) {
        this.drawOrder = order;
    }

    public CombinedData getCombinedData() {
        return getData();
    }

    @Override
    void drawData(Canvas canvas) {
        for (DrawOrder kind : drawOrder) {
            ChartData<? extends DataSet<? extends Entry>> part =
                    kind == DrawOrder.BAR ? getData().getBarData() : getData().getScatterData();
            if (part == null) continue;
            for (DataSet<? extends Entry> set : part.getDataSets()) drawSet(canvas, set);
        }
    }
}
