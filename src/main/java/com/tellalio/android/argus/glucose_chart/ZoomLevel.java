/*
 * Three zoom levels, declared as WEEK, MONTH and QUARTER.
 */
package com.tellalio.android.argus.glucose_chart;

public enum ZoomLevel {
    WEEK, MONTH, QUARTER
}
