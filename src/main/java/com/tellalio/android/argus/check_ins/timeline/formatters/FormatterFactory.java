/*
 * Provides one lazily created instance that maps field keys such as "distance" or "maxHeartRate"
 * to formatters built once in the constructor. Several keys share one formatter object. A setter
 * called on a formatter fetched for one key therefore changes the output for every key mapped to
 * it. For example, "duration" and "time" share one formatter, as do "calories", "steps", "cadence"
 * and "int".
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import java.util.HashMap;

public class FormatterFactory {

    private static FormatterFactory instance;
    private HashMap<String, NumberFormatter> stringDoubleFormatterHashMap = new HashMap<String, NumberFormatter>();

    public static FormatterFactory getInstance() {
        // Built on first call and reused by every later call.
        if (instance == null) {
            instance = new FormatterFactory();
        }
        return instance;
    }

    public NumberFormatter get(String key) {
        // An unregistered key yields null, so callers must handle a missing formatter.
        if (stringDoubleFormatterHashMap.containsKey(key)) {
            return stringDoubleFormatterHashMap.get(key);
        }
        return null;
    }

    private FormatterFactory() {
        // Created without a units type, so it resolves units lazily when formatting.
        DynamicDistanceFormatter distanceTimelineFormatter = new DynamicDistanceFormatter();
        distanceTimelineFormatter.setIncludeUnits(true);
        DurationFormatter durationTimelineFormatter = new DurationFormatter();
        // Values under these keys always render as h:mm:ss, even below an hour.
        durationTimelineFormatter.setAlwaysFull(true);
        ShortSpeedFormatter shortSpeedFormatter = new ShortSpeedFormatter();
        shortSpeedFormatter.setAddUnits(true);
        IntegerFormatter integerTimelineFormatter = new IntegerFormatter();
        HeartRateFormatter heartRateTimelineFormatter = new HeartRateFormatter();
        PercentageFormatter percentageFormatter = new PercentageFormatter();
        ElevationFormatter elevationFormatter = new ElevationFormatter();

        stringDoubleFormatterHashMap.put("distance", distanceTimelineFormatter);
        stringDoubleFormatterHashMap.put("duration", durationTimelineFormatter);
        stringDoubleFormatterHashMap.put("time", durationTimelineFormatter);
        stringDoubleFormatterHashMap.put("pace", shortSpeedFormatter);
        stringDoubleFormatterHashMap.put("speed", shortSpeedFormatter);
        stringDoubleFormatterHashMap.put("calories", integerTimelineFormatter);
        stringDoubleFormatterHashMap.put("steps", integerTimelineFormatter);
        stringDoubleFormatterHashMap.put("elevation", elevationFormatter);
        stringDoubleFormatterHashMap.put("cadence", integerTimelineFormatter);
        stringDoubleFormatterHashMap.put("int", integerTimelineFormatter);
        stringDoubleFormatterHashMap.put("maxHeartRate", heartRateTimelineFormatter);
        stringDoubleFormatterHashMap.put("averageHeartRate", heartRateTimelineFormatter);
        stringDoubleFormatterHashMap.put("percent", percentageFormatter);
    }
}
