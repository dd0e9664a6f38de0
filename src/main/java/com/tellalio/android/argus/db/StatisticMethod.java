package com.tellalio.android.argus.db;

/**
 * How the values of a property are aggregated into a {@link Statistic}.
 */
public enum StatisticMethod {
    AVERAGE,
    MAX,
    MIN,
    SUM,
    COUNT
}
