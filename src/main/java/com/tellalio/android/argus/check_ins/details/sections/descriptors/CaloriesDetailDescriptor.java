/*
 * Gives the details screen its section list and flags for one aggregate: getFragmentsTags returns
 * a single tag, and social features are switched off.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.check_ins.details.sections.fragments.CaloriesFragment;

import java.util.Collections;
import java.util.List;

/**
 * Burned calories of a day: the calories section alone, without tags or notes.
 */
public class CaloriesDetailDescriptor extends CheckInFragmentsDescriptor {

    /**
     * getName returns this key to identify the descriptor.
     */
    public static final String NAME = "AZAggCalories";

    @Override
    protected List<String> getFragmentsTags() {
        return Collections.singletonList(CaloriesFragment.TAG);
    }

    @Override
    public boolean isSocialAvailable() {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
