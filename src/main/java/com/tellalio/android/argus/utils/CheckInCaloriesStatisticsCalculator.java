package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calories burned from a MET value: one MET burns 1 kcal per kilogram of body weight per hour.
 */
public final class CheckInCaloriesStatisticsCalculator {

    private static final double MILLIS_IN_HOUR = 3600000d;
    private static final double MILLIS_IN_DAY = 86400000d;

    private UserProfile mUserProfile;
    private ActivityDefinition mActivityDefinition;

    private CheckInCaloriesStatisticsCalculator() {
    }

    /**
     * A calculator for the check-ins of one activity: the activity's MET applies to their duration.
     */
    public CheckInCaloriesStatisticsCalculator(UserProfile userProfile, ActivityDefinition activityDefinition) {
        mUserProfile = userProfile;
        mActivityDefinition = activityDefinition;
    }

    /**
     * Calories burned over the check-in's duration (in seconds) at the activity's MET; null without
     * a profile or a duration. The given profile is used, or the one the calculator was made with.
     */
    public Float computeCalories(UserProfile userProfile, ICheckIn checkIn) {
        final Double duration = checkIn.getDuration();
        if (duration == null || mActivityDefinition == null) {
            return null;
        }
        return computeCaloriesFromSpan(userProfile != null ? userProfile : mUserProfile, mActivityDefinition.getMet(),
                0L, Math.round(duration * 1000d));
    }

    /**
     * Calories burned at the MET over the seconds; null without a profile. The profile's weight,
     * or the default weight when it has none, is used.
     */
    public static Float computeCalories(UserProfile userProfile, double met, long seconds) {
        return computeCaloriesFromSpan(userProfile, met, 0L, seconds * 1000L);
    }

    /**
     * Calories burned at the MET between two timestamps in milliseconds; null without a profile.
     * A span of one day at MET 1 is the day's basal calories.
     */
    public static Float computeCaloriesFromSpan(UserProfile userProfile, double met, long fromTimestamp, long toTimestamp) {
        if (userProfile == null) {
            return null;
        }
        final double hours = Math.max(0L, toTimestamp - fromTimestamp) / MILLIS_IN_HOUR;
        return (float) (met * userProfile.getWeightOrDefault() * hours);
    }

    /**
     * The part of a day's basal calories burned from midnight until the time, in that time zone:
     * at 6:00 a quarter of the day's value.
     */
    public static double computeBasalCalories(double dailyBasalCalories, long timestamp, TimeZone timeZone) {
        final Calendar calendar = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        calendar.setTimeInMillis(timestamp);
        final long millisOfDay = ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60L
                + calendar.get(Calendar.SECOND)) * 1000L + calendar.get(Calendar.MILLISECOND);
        return dailyBasalCalories * (millisOfDay / MILLIS_IN_DAY);
    }
}
