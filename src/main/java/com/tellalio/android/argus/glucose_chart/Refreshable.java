package com.tellalio.android.argus.glucose_chart;

/**
 * Interface to make view refreshable
 */
public interface Refreshable {

    /**
     * Used for refresh chart data
     */
    void refresh();
}
