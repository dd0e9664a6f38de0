/*
 * Describes the steps check-in details screen with a bar graph, a goal label and header stats. It
 * also nests the UpdateLayoutListener callback type. Its wireFragments registers only the goal
 * label with the bar graph, unlike the sleep descriptor, which also registers the graph itself.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.check_ins.details.sections.fragments.BarGraphFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.LabelWithGoalFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StepsDetailDescriptor extends CheckInFragmentsDescriptor {
    public static final String NAME = "AZAggSteps";

    @Override
    protected List<String> getFragmentsTags() {
        // Arrays.asList gives a fixed-size list, so any caller that tries to add or remove tags
        // gets an exception. The literal here must match the one used in wireFragments.
        return Arrays.asList(BarGraphFragment.TAG, "LabelWithGoalFragment", HeaderStatsFragment.TAG);
    }

    @Override
    public ArrayList<StatElement> getHeaderStatsElements() {
        return statElements();
    }

    private ArrayList<StatElement> statElements() {
        ArrayList<StatElement> elements = new ArrayList<>();
        elements.add(new StatElement("activeDuration", "Active Time", "time", "duration"));
        elements.add(new StatElement("distance", "Distance", "distance", "distance2"));
        elements.add(new StatElement("walkCalories", "Calories", "int", "calories"));
        return elements;
    }

    @Override
    public void wireFragments() {
        CheckinDetailFragment barGraphFragment = getFragment(BarGraphFragment.TAG);
        CheckinDetailFragment labelWithGoalFragment = getFragment("LabelWithGoalFragment");

        // Wiring happens only when both lookups return the expected types. A null or different
        // fragment leaves the graph's listeners as they were, because the clear call sits inside
        // this branch.
        if (barGraphFragment instanceof BarGraphFragment && labelWithGoalFragment instanceof LabelWithGoalFragment) {
            BarGraphFragment barGraph = (BarGraphFragment) barGraphFragment;
            LabelWithGoalFragment labelWithGoalFrag = (LabelWithGoalFragment) labelWithGoalFragment;

            barGraph.clearUpdateLayoutListeners();
            barGraph.addUpdateLayoutListener(labelWithGoalFrag);
        }
    }

    /**
     * Callback that receives stats as a map from string key to Number. Implementers must read
     * values through Number's methods, since the concrete subtype is not fixed.
     */
    public interface UpdateLayoutListener {
        void updateLayout(Map<String, Number> stats);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
