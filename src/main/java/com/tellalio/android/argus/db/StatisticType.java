package com.tellalio.android.argus.db;

/**
 * What a {@link Statistic} aggregates: the property's value itself, or its time of day
 * (optionally rounded around midnight).
 */
public enum StatisticType {
    VALUE,
    TIME_OF_DAY,
    TIME_OF_DAY_MIDNIGHT_ROUNDED
}
