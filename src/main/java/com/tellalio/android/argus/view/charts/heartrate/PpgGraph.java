/*
 * Sets up a GraphView, found by id in the given layout, as a bare waveform plot and appends sample
 * lists to it as lines. The constructor fixes the viewport and hides the grid and labels once.
 * addSeries then trims each list with sizeOfUsableWaveform and plots the kept samples as a white
 * line at fixed x spacing.
 */
package com.tellalio.android.argus.view.charts.heartrate;

import android.graphics.Color;
import android.view.View;

import com.tellalio.android.argus.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.List;

public class PpgGraph {

    private final GraphView graph;

    public PpgGraph(View view) {
        graph = view.findViewById(R.id.graph_view);
        initViewPort();
        initGrid();
    }

    private void initViewPort() {
        Viewport viewport = graph.getViewport();
        viewport.setScrollable(true);
        viewport.setScalable(false);
        // The x window stays at 0 to 100 and scrolls instead of zooming, while the y range follows
        // the data.
        viewport.setXAxisBoundsManual(true);
        viewport.setMinX(0d);
        viewport.setMaxX(100d);
        viewport.setYAxisBoundsManual(true);
        viewport.setYAxisBoundsStatus(Viewport.AxisBoundsStatus.AUTO_ADJUSTED);
    }

    private void initGrid() {
        GridLabelRenderer gridLabelRenderer = graph.getGridLabelRenderer();
        gridLabelRenderer.setHorizontalLabelsVisible(false);
        gridLabelRenderer.setVerticalLabelsVisible(false);
        gridLabelRenderer.setGridStyle(GridLabelRenderer.GridStyle.NONE);
    }

    /**
     * Counts the leading samples to plot. The first sample with magnitude above 5 cuts the list 15
     * samples earlier, unless fewer than 60 would remain; then the whole list is kept. Examples:
     * spike at index 100 keeps 85; spike at 50 gives 35, so all are kept; no spike keeps all.
     */
    private int sizeOfUsableWaveform(List<Number> values) {
        int last = values.size();
        int i = 0;
        while (i < last) {
            if (Math.abs(values.get(i).doubleValue()) > 5) {
                last = i - 15;
                if (last < 60) {
                    last = values.size();
                }
                break;
            }
            i++;
        }
        return last;
    }

    public void addSeries(List<Number> values) {
        int usableWaveformSize = sizeOfUsableWaveform(values);
        DataPoint[] data = new DataPoint[usableWaveformSize];

        for (int i = 0; i < usableWaveformSize; i++) {
            // With 0.5357 per sample and a 0 to 100 window, about 187 samples fit before scrolling
            // is needed.
            data[i] = new DataPoint(i * 0.5357, values.get(i).doubleValue());
        }

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(data);
        series.setColor(Color.WHITE);
        graph.addSeries(series);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            graph.setVisibility(View.VISIBLE);
        } else {
            graph.setVisibility(View.GONE);
        }
    }

}
