package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.datetime.DateUtils;

/**
 * Calculator for steps-related statistics: step frequency, distance, MET, etc.
 */
public class StepsStatisticsCalculator {


    private StepsStatisticsCalculator() {}

    /**
     * @param stepsCount how many steps
     * @param unixTimeStart in milliseconds
     * @param unixTimeEnd in milliseconds
     * @return steps frequency in steps per second
     */
    public static float computeStepsFrequency(
            final int stepsCount, final long unixTimeStart, final long unixTimeEnd) {
        // For example, 0 to 60000 ms gives 60.0 s, and 120 steps then gives 2.0 steps/s.
        return computeStepsFrequency(stepsCount, (unixTimeEnd - unixTimeStart) / 1000.0);
    }


    /**
     * @param stepsCount how many steps
     * @param durationSeconds duration in seconds
     * @return steps frequency in steps per second
     */
    public static float computeStepsFrequency(
            final int stepsCount, final double durationSeconds) {
        // A zero or negative duration, with end not after start, gives 0 instead of infinity or a
        // negative rate.
        if (durationSeconds > 0) {
            return (float) (stepsCount / durationSeconds);
        }
        return 0.0f;
    }


    /**
     * Compute distance traveled in meters, based on stats and user's profile data,
     * e.g. running stride length
     * @param userProfile
     * @param stepsCount how many steps
     * @param unixTimeStart in milliseconds
     * @param unixTimeEnd in milliseconds
     * @return distance in meters
     */
    public static float computeDistance(final UserProfile userProfile, final int stepsCount,
            final long unixTimeStart, final long unixTimeEnd) {
        return computeDistance(userProfile, stepsCount, (unixTimeEnd - unixTimeStart) / 1000.0);
    }


    /**
     * Compute distance traveled in meters, based on stats and user's profile data,
     * e.g. running stride length
     * @param userProfile
     * @param stepsCount how many steps
     * @param durationSeconds duration in seconds
     * @return distance in meters
     */
    public static float computeDistance(final UserProfile userProfile, final int stepsCount,
            final double durationSeconds) {
        // A null profile uses the default stride for both gaits.
        final double defaultStrideLengthMeters = UserProfile.Companion.getDefaultStrideLength();
        final double runningStrideLength = userProfile == null ? defaultStrideLengthMeters
                : userProfile.getAutomaticRunningStrideLength();
        // The walking stride follows the running one's rule: computed while automatic calculation
        // is on or unset, the stored walking stride otherwise.
        final double walkingStrideLength = userProfile == null ? defaultStrideLengthMeters
                : userProfile.isAutomaticStrideCalculationEnabled(true) ? userProfile.computeApproximateWalkingStrideLength()
                : userProfile.getWalkingStrideLength(userProfile.computeApproximateWalkingStrideLength());
        if (durationSeconds > 0) {
            final double stepsFrequency = computeStepsFrequency(stepsCount, durationSeconds);
            // The cadence only picks the stride; distance is stride times steps.
            final double strideLength = isRunning(stepsFrequency) ? runningStrideLength
                    : walkingStrideLength;
            // For example, 1000 steps at a 0.75 m stride gives 750 m.
            return (float) (strideLength * stepsCount);
        }
        return 0.0f;
    }


    /**
     * @param stepsFrequency in Hz
     * @return is running
     */
    public static boolean isRunning(final double stepsFrequency) {
        final double runningStepsFrequencyThreshold =
                150.0 / DateUtils.SECONDS_IN_MINUTE; // 150 steps / minute
        // Strictly greater, so exactly 150 steps/min counts as walking.
        return stepsFrequency > runningStepsFrequencyThreshold;
    }


    /**
     * @param stepsFrequency in Hz (steps per second)
     * @param stepsCount steps recorded
     * @param userProfile user's profile
     * @return distance in meters
     */
    public static float computeDistanceFromStepsFrequency(
            final float stepsFrequency, final int stepsCount, final UserProfile userProfile) {
        // userProfile must be non-null here, unlike in computeDistance.
        final double runningStrideLength = userProfile.getRunningStrideLengthOrDefault();
        final double walkingStrideLength = userProfile.getWalkingStrideLengthOrDefault();
        final double strideLength = isRunning(stepsFrequency) ? runningStrideLength
                : walkingStrideLength;
        return (float) (strideLength * stepsCount);
    }


    /**
     * @param stepsFrequency in Hz (steps per second)
     * @return MET (metabolic equivalent) value for steps frequency and user's profile data
     */
    public static float computeMetFromStepsFrequency(
            final float stepsFrequency, final UserProfile userProfile) {

        // Coefficients for deriving a MET value from speed in miles per hour;
        // the result is never below 1.0
        final double[] polynomialCoefficients = {-0.000361510301913, 0.014756633080024,
            -0.211029809107955, 1.254365611786121, -1.255714894083003, 1.191652301433052};

        // For example, 2 m/s / 0.44704 is about 4.47 mph.
        final double metersPerSecondInMph = 0.44704; // 1 mile per hour = this many m/s
        final double speedMetersPerSecond = computeSpeedFromStepsFrequency(
                stepsFrequency, userProfile);
        final double speedMph = speedMetersPerSecond / metersPerSecondInMph;

        // At 0 mph this sum is about 1.19, the constant coefficient; the resting MET is used there.
        double result = polynomialCoefficients[5]
                      + polynomialCoefficients[4] * speedMph
                      + polynomialCoefficients[3] * Math.pow(speedMph, 2)
                      + polynomialCoefficients[2] * Math.pow(speedMph, 3)
                      + polynomialCoefficients[1] * Math.pow(speedMph, 4)
                      + polynomialCoefficients[0] * Math.pow(speedMph, 5);
        // The MET value never goes below 1.0, and with no steps it is the resting 1.0, which
        // callers take for the day's basal calories.
        if (result < 1.0 || speedMph == 0) {
            result = 1.0;
        }
        return (float) result;
    }


    /**
     * @param stepsFrequency in Hz (steps per second)
     * @param userProfile user's profile
     * @return speed in meters per second
     */
    private static float computeSpeedFromStepsFrequency(
            final float stepsFrequency, final UserProfile userProfile) {

        final double defaultStrideLengthMeters = UserProfile.Companion.getDefaultStrideLength();
        // A null profile falls back to the default stride.
        final double userRunningStrideLength = userProfile == null
                ? defaultStrideLengthMeters : userProfile.getRunningStrideLengthOrDefault();
        final double userWalkingStrideLength = userProfile == null
                ? defaultStrideLengthMeters : userProfile.getWalkingStrideLengthOrDefault();
        final double runningStrideLength = userRunningStrideLength;
        final double walkingStrideLength = userWalkingStrideLength; // TODO: Refine value/implement
        final double strideLength = isRunning(stepsFrequency) ? runningStrideLength
                : walkingStrideLength;
        // For example, a 0.8 m stride at 2 steps/s gives 1.6 m/s.
        final double speed = strideLength * stepsFrequency;
        return (float) speed;
    }
}
