package com.tellalio.android.argus.utils;

/**
 * Plain multiplications and offsets with no rounding; callers format the results.
 */
public class UnitsConversionUtils {

    /**
     * 1 kg = 2.20462234 lbs
     */
    private static final double KILOGRAMS_TO_POUNDS_CONVERSION_FACTOR = 2.20462234;

    /**
     * 1 m = 0.621371192237334E-3 miles
     */
    private static final double METERS_TO_MILES_CONVERSION_FACTOR = 0.621371192237334E-3;

    /**
     * 1 miles = 1609.344 m
     */
    private static final double MILES_TO_METERS_CONVERSION_FACTOR = 1609.3439999999998;

    /**
     * 1 lbs = 0.45359242 kg
     */
    private static final double POUNDS_TO_KILOGRAMS_CONVERSION_FACTOR = 0.4535924279892764;

    /**
     * 1 m/s = 3.6 km/h
     */
    private static final double METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR_FACTOR = 3.6;

    /**
     * 1 m/s = 2.23694 mph
     */
    private static final double METERS_PER_SECOND_TO_MILES_PER_HOUR_FACTOR = 2.23694;

    /**
     * 1 mmol/L = 18 mg/dL
     */
    private static final double MGDL_TO_MMOL_FACTOR = 18;


    /**
     * Convert from lbs to kg
     *
     * @param val
     * @return kg
     */
    public static final double poundsToKilograms(double val) {
        // For example, 10 lbs gives about 4.536 kg.
        return val * POUNDS_TO_KILOGRAMS_CONVERSION_FACTOR;
    }


    /**
     * Convert from kg to lbs
     *
     * @param val kg
     * @return lbs
     */
    public static final double kilogramsToPounds(double val) {
        // For example, 10 kg gives about 22.046 lbs.
        return val * KILOGRAMS_TO_POUNDS_CONVERSION_FACTOR;
    }


    /**
     * Convert from metric (m) to standard (miles)
     *
     * @param val
     * @return miles
     */
    public static final double metersToMiles(double val) {
        // For example, 1609.344 m gives about 1.0 mile.
        return val * METERS_TO_MILES_CONVERSION_FACTOR;
    }


    /**
     * Convert from standard (miles) to metric (m)
     *
     * @param val
     * @return m
     */
    public static final double milesToMeters(double val) {
        return val * MILES_TO_METERS_CONVERSION_FACTOR;
    }


    /**
     * Convert from celsius to kelvin
     * @param value
     * @return
     */
    public static final double celsiusToKelvinDegrees(final double value) {
        return value + 273.15;
    }


    /**
     * Convert from kelvin to celsius
     * @param value
     * @return
     */
    public static final double kelvinToCelsiusDegrees(final double value) {
        return value - 273.15;
    }


    /**
     * Convert from fahrenheit to kelvin
     * @param value
     * @return
     */
    public static final double fahrenheitToKelvinDegrees(final double value) {
        // For example, 212 °F gives 100 °C, which is 373.15 K.
        return ((value - 32) / 1.8) + 273.15;
    }


    /**
     * Convert kelvin to fahrenheit
     * @param value
     * @return
     */
    public static final double kelvinToFahrenheitDegrees(final double value) {
        // For example, 273.15 K gives 32 °F.
        return ((value - 273.15) * 1.8) + 32;
    }


    /**
     * Convert m/s to km/h
     * @param value
     * @return
     */
    public static final double metersPerSecondToKilometersPerHour(final double value) {
        // For example, 2.5 m/s gives 9 km/h.
        return value * METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR_FACTOR;
    }


    /**
     * Convert m/s to mph
     * @param value
     * @return
     */
    public static final double metersPerSecondToMilesPerHour(final double value) {
        // For example, 10 m/s gives 22.3694 mph.
        return value * METERS_PER_SECOND_TO_MILES_PER_HOUR_FACTOR;
    }


    /**
     * Convert mmol/L to mg/dL
     * @param val
     * @return
     */
    public static final double mmolLTomgdL(double val) {
        // The factor is mg/dL per mmol/L; for example, 5.5 mmol/L gives 99 mg/dL.
        return val * MGDL_TO_MMOL_FACTOR;
    }


    /**
     * Convert mg/dL to mmol/L
     * @param val
     * @return
     */
    public static final double mgdLTommolL(double val) {
        // For example, 90 mg/dL gives 5.0 mmol/L.
        return val / MGDL_TO_MMOL_FACTOR;
    }
}
