/*
 * Contract for writing a day's check-in figures into a DailyStats and returning the result.
 */
package com.tellalio.android.argus.glucose.model.stats;

import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.List;

public interface StatsGenerator {
    DailyStats calculate(List<ICheckIn> checkins, DailyStats stats);
}
