package com.tellalio.android.argus.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formats for values that are shown and also parsed back (weights, calories). They use
 * Locale.US and no grouping, so "72.5" always reads back as 72.5 whatever the device locale.
 */
public final class NumberFormatUtils {

    private static final int ROUNDING_FRACTION_DIGITS = 1;

    private NumberFormatUtils() {
    }

    /**
     * A new format each call (NumberFormat is not thread-safe and callers change its digits).
     */
    public static NumberFormat newInstance() {
        final NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        return format;
    }

    /**
     * Rounds to one fraction digit the way the formats from newInstance do (half-even): 72.46
     * gives "72.5", 80.0 gives "80".
     */
    public static String roundAndFormat(double value) {
        final NumberFormat format = newInstance();
        format.setMaximumFractionDigits(ROUNDING_FRACTION_DIGITS);
        return format.format(value);
    }

    /**
     * Parses text written by roundAndFormat or newInstance; text that is not a number gives 0.
     */
    public static double toDouble(String text) {
        if (text == null) {
            return 0d;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * The value rounded as roundAndFormat does, as a float; null gives 0.
     */
    public static float safeParse(Double value) {
        return value == null ? 0f : (float) toDouble(roundAndFormat(value));
    }
}
