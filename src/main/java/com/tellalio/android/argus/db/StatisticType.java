package com.tellalio.android.argus.db;

/**
 * What a {@link Statistic} aggregates: the property's value, or the time of day it was logged at
 * (optionally with times around midnight rounded to the same day).
 */
public enum StatisticType {
    VALUE,
    TIME_OF_DAY,
    TIME_OF_DAY_MIDNIGHT_ROUNDED
}
