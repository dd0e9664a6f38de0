/*
 * Totals bolus and basal insulin over a day's medicine check-ins, split by their insulin_type
 * property, and writes each total with its unit into DailyStats.
 */
package com.tellalio.android.argus.glucose.model.stats;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.utils.TextUtils;

import java.math.BigDecimal;
import java.util.List;

public class InsulinStatsGenerator implements StatsGenerator {

    private static final String INSULIN_TYPE_BOLUS = "bolus";
    private static final String INSULIN_TYPE_BASAL = "basal";
    private static final String INSULIN_TYPE = "insulin_type";

    @Override
    public DailyStats calculate(List<ICheckIn> checkins, DailyStats stats) {
        calculateActivityStats(stats, checkins);
        return stats;
    }

    private void calculateActivityStats(DailyStats stats, List<ICheckIn> checkins) {
        //bolus and basal checkins
        BigDecimal bolusCount = BigDecimal.ZERO;
        BigDecimal basalCount = BigDecimal.ZERO;
        String bolusUnit = "units";
        String basalUnit = "units";

        // A check-in is summed only when its units property matches the running unit, ignoring
        // case. The unit starts as "units", so doses recorded in any other unit are left out of
        // both totals.
        for (ICheckIn c : checkins) {
            if ("medicine".equalsIgnoreCase(c.getType())) {
                if (isBasal(c)) {
                    if (isNonUniqueUnit(basalUnit, c)) {
                        // Adopting the check-in's own text keeps the matched unit, possibly in
                        // different letter case, as the label shown later.
                        basalUnit = c.getPropertyAsString("units");
                        // Summed as decimals so fractional doses are kept.
                        basalCount = basalCount.add(BigDecimal.valueOf(c.getValue()));
                    }
                }
                if (isBolus(c)) {
                    if (isNonUniqueUnit(bolusUnit, c)) {
                        bolusUnit = c.getPropertyAsString("units");
                        bolusCount = bolusCount.add(BigDecimal.valueOf(c.getValue()));
                    }
                }
            }
        }

        if (bolusCount.signum() > 0) {
            // Trailing zeros are stripped and plain notation is kept: 2.0 plus 3.0 gives "5
            // units", and 1.25 plus 0.5 gives "1.75 units". Zero totals keep "-".
            stats.bolCount = String.format("%s %s", bolusCount.stripTrailingZeros().toPlainString(), bolusUnit);
        }
        if (basalCount.signum() > 0) {
            stats.basCount = String.format("%s %s", basalCount.stripTrailingZeros().toPlainString(), basalUnit);
        }
    }

    private boolean isBolus(ICheckIn c) {
        return INSULIN_TYPE_BOLUS.equalsIgnoreCase(c.getPropertyAsString(INSULIN_TYPE));
    }

    private boolean isNonUniqueUnit(String unit, ICheckIn c) {
        // An empty running unit accepts any check-in.
        if (TextUtils.isEmpty(unit)) return true;
        return TextUtils.stringEqualsIgnoreCase(unit, c.getPropertyAsString("units"));
    }

    private boolean isBasal(ICheckIn c) {
        return INSULIN_TYPE_BASAL.equalsIgnoreCase(c.getPropertyAsString(INSULIN_TYPE));
    }
}
