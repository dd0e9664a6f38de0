/*
 * Maps a check-in layout name to its detail descriptor. The constructor builds one instance of
 * each descriptor type, which resolves their fragments up front, and files each under its
 * getName(). get returns the match or falls back to the default name.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class DetailDescriptorResolver {
    
    private static final String LOG_TAG = "DetailDescriptorResolver";

    /**
     * This is the fallback key; if no registered descriptor returns this name, get yields null for
     * any unknown name.
     */
    public static final String DEFAULT_DESCRIPTOR_NAME = "AZAggSportCheckIn";

    private Map<String, CheckInFragmentsDescriptor> nameToDescriptor = new HashMap<>();

    private static DetailDescriptorResolver instance = null;

    public static DetailDescriptorResolver getInstance() {
        if (instance == null) {
            instance = new DetailDescriptorResolver();
        }
        return instance;
    }

    private void register(CheckInFragmentsDescriptor descriptor) {
        // A later descriptor with the same name replaces the earlier one.
        nameToDescriptor.put(descriptor.getName(), descriptor);
    }

    public DetailDescriptorResolver() {
        register(new StepsDetailDescriptor());
        register(new HeartRateDetailDescriptor());
        register(new DrinksDetailDescriptor());
        register(new FoodDetailDescriptor());
        register(new BloodPressureDetailDescriptor());
        register(new CaloriesDetailDescriptor());
        register(new StatusUpdateDetailDescriptor());
        register(new WeightDetailDescriptor());
        register(new SleepDetailDescriptor());
        register(new SportDetailDescriptor());
        register(new ConsumedCaloriesDetailDescriptor());
        register(new GlucoseContinuousDetailDescriptor());
        register(new BloodGlucoseDetailDescriptor());
    }

    /**
     * A null or unregistered name is logged and answered with the default descriptor; every lookup
     * of a name returns the same instance, fragments included.
     */
    public CheckInFragmentsDescriptor get(String name) {
        if (nameToDescriptor.containsKey(name)) {
            return nameToDescriptor.get(name);
        } else {
            Log.w(LOG_TAG, "Descriptor not found! We are using default. Layout name: " + name);
            return nameToDescriptor.get(DEFAULT_DESCRIPTOR_NAME);
        }
    }
}
