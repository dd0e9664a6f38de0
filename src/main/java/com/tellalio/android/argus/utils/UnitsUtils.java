package com.tellalio.android.argus.utils;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Maps a UnitsType to a localized unit label; only METRIC is tested explicitly.
 */
public class UnitsUtils {


    /**
     * Get short distance unit for UnitsType
     *
     * @param unitType units type
     * @return For METRIC returns meters, otherwise feet
     */
    public static String getShortDistanceUnit(final Context context, final UnitsType unitType) {
        // Any value other than METRIC, including null, picks the imperial unit.
        final int unitId = (unitType == UnitsType.METRIC ?
                R.string.unit_meter : R.string.unit_feet);
        return context.getString(unitId);
    }


    /**
     * Get speed unit for UnitsType
     *
     * @param unitType units type
     * @return For METRIC returns km/h, otherwise mph
     */
    public static String getLongSpeedUnit(final Context context, final UnitsType unitType) {
        // As above, anything but METRIC, null included, gives mph.
        final int unitId = unitType == UnitsType.METRIC ? R.string.unit_kilometers_per_hour
              : R.string.unit_miles_per_hour;
        return context.getString(unitId);
    }


    /**
     * Get long distance unit for UnitsType
     *
     * @param unitType units type
     * @return For METRIC returns kilometers, otherwise miles
     */
    public static String getLongDistanceUnit(final Context context, final UnitsType unitType) {
        final int unitId = unitType == UnitsType.METRIC ?
                R.string.unit_kilometer : R.string.unit_mile;
        return context.getString(unitId);
    }
}
