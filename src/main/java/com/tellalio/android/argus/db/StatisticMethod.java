package com.tellalio.android.argus.db;

/**
 * How a {@link Statistic} aggregates its property over the matching records.
 */
public enum StatisticMethod {
    AVERAGE,
    MAX,
    MIN,
    SUM,
    COUNT
}
