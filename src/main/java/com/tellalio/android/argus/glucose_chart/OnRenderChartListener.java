package com.tellalio.android.argus.glucose_chart;

/**
 * Interface for render chart listener
 */
public interface OnRenderChartListener {
    /**
     * Called when the chart data set changes
     * @param isEmpty whether chart data is empty
     */
    void onDataSetChanged(boolean isEmpty);
}
