/*
 * Computes the average, lowest and highest glucose over a day's glucose check-ins and writes them
 * into DailyStats as "value unit" strings. Each check-in is first converted from its server value
 * into the profile's units.
 */
package com.tellalio.android.argus.glucose.model.stats;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.glucose.GlucoseConverter;

import java.util.List;

public class GlucoseStatsGenerator implements StatsGenerator {

    private final UserProfile profile;

    public GlucoseStatsGenerator(UserProfile profile) {
        this.profile = profile;
    }

    @Override
    public DailyStats calculate(List<ICheckIn> checkins, DailyStats stats) {
        calculateGlucoseStats(stats, checkins);
        return stats;
    }

    private void calculateGlucoseStats(DailyStats stats, List<ICheckIn> checkins) {
        double mean = 0;
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        int count = 0;
        for (ICheckIn c : checkins) {
            if ("glucose".equalsIgnoreCase(c.getType())) {
                count++;
                double v = GlucoseConverter.convertFromServerValue(c.getValue(), profile);
                // mean holds the running sum until it is divided by count after the loop.
                mean += v;
                if (min > v) {
                    min = v;
                }
                if (max < v) {
                    max = v;
                }
            }
        }
        if (count > 0) {
            mean /= count;
        }

        // The unit is written even when no glucose check-in exists. In that case the three values
        // keep "-", so an empty day never divides by zero.
        stats.unit = profile.getGlucoseUnitsOrDefault();

        if (count > 0) {
            stats.avgBg = formatUnits(GlucoseConverter.formatGlucose(mean), stats.unit);
            stats.minBg = formatUnits(GlucoseConverter.formatGlucose(min), stats.unit);
            stats.maxBg = formatUnits(GlucoseConverter.formatGlucose(max), stats.unit);
        }
    }

    private String formatUnits(String avgBg, String unit) {
        // Joins value and unit with one space: "110" and unit u give "110 u".
        return String.format("%s %s", avgBg, unit);
    }
}
