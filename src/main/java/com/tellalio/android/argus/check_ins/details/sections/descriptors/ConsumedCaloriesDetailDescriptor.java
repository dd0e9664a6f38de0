package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.calories.fragment.ConsumedCaloriesDiaryFragment;

import java.util.Collections;
import java.util.List;

/**
 * Consumed calories of a day: the food diary of that day in detail mode.
 */
public class ConsumedCaloriesDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggConsumedCalories";

    @Override
    protected List<String> getFragmentsTags() {
        return Collections.singletonList(ConsumedCaloriesDiaryFragment.TAG);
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
