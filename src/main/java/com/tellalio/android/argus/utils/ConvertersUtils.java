/*
 * Picks a UnitsConverter for a kind of measurement and a UnitsType. Each of five maps is built
 * once in its own static initializer, pairs IMPERIAL and METRIC with a converter, and is then
 * wrapped as unmodifiable. The getters are plain map lookups, so a UnitsType with no entry,
 * including null, yields null. The same converter instances are handed to every caller.
 */
package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.units_converts.CentimeterUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.FeetUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.GlucoseUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.InchUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.SIUnitPassThroughConverter;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConvertersUtils {
    /**
     * Each map is keyed by UnitsType and holds exactly the IMPERIAL and METRIC entries put in by
     * its static block.
     */
    private static final Map<UnitsType, UnitsConverter> LENGTH_CONVERTERS;
    private static final Map<UnitsType, UnitsConverter> HEIGHT_CONVERTERS;
    private static final Map<UnitsType, UnitsConverter> WEIGHT_CONVERTERS;
    private static final Map<UnitsType, UnitsConverter> SLEEPTIME_CONVERTERS;
    private static final Map<UnitsType, UnitsConverter> BLOODGLUCOSE_CONVERTERS;

    static {
        Map<UnitsType, UnitsConverter> lengthConverterMap = new HashMap<>(2);
        lengthConverterMap.put(UnitsType.IMPERIAL, new InchUnitsConverter());
        lengthConverterMap.put(UnitsType.METRIC, new CentimeterUnitsConverter());
        // The wrapper makes put on the shared map throw, and the local HashMap is not kept
        // anywhere else, so the contents are fixed after class loading.
        LENGTH_CONVERTERS = Collections.unmodifiableMap(lengthConverterMap);
    }

    static {
        Map<UnitsType, UnitsConverter> heightConverterMap = new HashMap<>(2);
        // Imperial height uses the nested converter below, so height and length differ in their
        // imperial entry while sharing the metric one.
        heightConverterMap.put(UnitsType.IMPERIAL, new CheatedFeetUnitConverter());
        heightConverterMap.put(UnitsType.METRIC, new CentimeterUnitsConverter());
        HEIGHT_CONVERTERS = Collections.unmodifiableMap(heightConverterMap);
    }

    static {
        Map<UnitsType, UnitsConverter> weightConverterMap = new HashMap<>(2);
        weightConverterMap.put(UnitsType.IMPERIAL, new PoundUnitsConverter());
        weightConverterMap.put(UnitsType.METRIC, new SIUnitPassThroughConverter("kg"));
        WEIGHT_CONVERTERS = Collections.unmodifiableMap(weightConverterMap);
    }

    static {
        Map<UnitsType, UnitsConverter> sleeptimeConverterMap = new HashMap<>(2);
        // Both systems get a converter built with the same argument, so for sleep time, as for
        // blood glucose below, the UnitsType choice does not change the type of converter
        // returned.
        sleeptimeConverterMap.put(UnitsType.IMPERIAL, new SIUnitPassThroughConverter("min"));
        sleeptimeConverterMap.put(UnitsType.METRIC, new SIUnitPassThroughConverter("min"));
        SLEEPTIME_CONVERTERS = Collections.unmodifiableMap(sleeptimeConverterMap);
    }

    static {
        Map<UnitsType, UnitsConverter> bloodGlucoseConverterMap = new HashMap<>(2);
        bloodGlucoseConverterMap.put(UnitsType.IMPERIAL, new GlucoseUnitsConverter());
        bloodGlucoseConverterMap.put(UnitsType.METRIC, new GlucoseUnitsConverter());
        BLOODGLUCOSE_CONVERTERS = Collections.unmodifiableMap(bloodGlucoseConverterMap);
    }

    /**
     * Returns null when unitsType has no entry, so callers must check the result before calling
     * into it.
     */
    public static UnitsConverter getLengthConverter(UnitsType unitsType) {
        return LENGTH_CONVERTERS.get(unitsType);
    }

    public static UnitsConverter getHeightConverter(UnitsType unitsType) {
        return HEIGHT_CONVERTERS.get(unitsType);
    }

    public static UnitsConverter getWeightConverter(UnitsType unitsType) {
        return WEIGHT_CONVERTERS.get(unitsType);
    }

    public static UnitsConverter getSleepTimeConverter(UnitsType unitsType) {
        return SLEEPTIME_CONVERTERS.get(unitsType);
    }

    public static UnitsConverter getBloodGlucoseConverter(UnitsType unitsType) {
        return BLOODGLUCOSE_CONVERTERS.get(unitsType);
    }

    // Converts through feet but reports its unit as inches
    private static final class CheatedFeetUnitConverter implements UnitsConverter {
        /**
         * Each instance creates its own FeetUnitsConverter to delegate to.
         */
        FeetUnitsConverter mFeetUnitsConverter = new FeetUnitsConverter();
        @Override
        public double convertFromSIUnits(double value) {
            // Returns exactly what the feet converter gives, with no scaling applied here;
            // convertToSIUnits below does the same in reverse.
            return mFeetUnitsConverter.convertFromSIUnits(value);
        }

        @Override
        public double convertToSIUnits(double value) {
            return mFeetUnitsConverter.convertToSIUnits(value);
        }

        @Override
        public CharSequence unitAbbreviation() {
            // A fixed label that ignores the abbreviation of the delegate converter.
            return "in";
        }
    }
}
