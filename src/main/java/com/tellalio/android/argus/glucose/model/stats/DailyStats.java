/*
 * Plain mutable holder for one day's summary texts; every field starts as "-" (unit as empty) and
 * stays so unless a generator writes it.
 */
package com.tellalio.android.argus.glucose.model.stats;

public class DailyStats {
    public String unit = "";
    public String avgBg = "-";
    public String minBg = "-";
    public String maxBg = "-";
    public String bolCount = "-";
    public String basCount = "-";
    public String carbsCount = "-";
    public String consumedCalsCount = "-";
    public String stepsCount = "-";
    public String totalDuration = "-";
    public String caloriesBurn = "-";
}
