package com.tellalio.android.argus.utils.datetime;

import java.util.Calendar;

/**
 * Picks the meal a food entry most likely belongs to from the time of day.
 */
public final class MealTimeHelper {

    // The meal labels of food check-ins (the same values as CaloriesManager.MEAL_TYPE_*).
    private static final String BREAKFAST = "breakfast";
    private static final String LUNCH = "lunch";
    private static final String DINNER = "dinner";
    private static final String SNACK = "snack";

    private MealTimeHelper() {
    }

    /**
     * By the device's local hour: 5:00-10:59 breakfast, 11:00-15:59 lunch, 16:00-21:59 dinner,
     * otherwise snack.
     */
    public static String getMealLabelByTimeOfDay() {
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 11) {
            return BREAKFAST;
        } else if (hour >= 11 && hour < 16) {
            return LUNCH;
        } else if (hour >= 16 && hour < 22) {
            return DINNER;
        }
        return SNACK;
    }
}
