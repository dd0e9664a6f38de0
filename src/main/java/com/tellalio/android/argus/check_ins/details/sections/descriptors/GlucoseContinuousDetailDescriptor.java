/*
 * Describes the continuous glucose check-in detail screen. It shows a graph, its statistics, a
 * note and tags in that order, with white text, icons and oval and light dividers, matching the
 * single blood glucose screen.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.GlucoseContinuousGraphFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.ArrayList;
import java.util.List;

public class GlucoseContinuousDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggBloodGlucoseContinuous";

    @Override
    protected List<String> getFragmentsTags() {
        final List<String> fragmentList = new ArrayList<>();
        // The graph's tag is read from the graph fragment's own TAG constant, so the two cannot
        // drift apart.
        fragmentList.add(GlucoseContinuousGraphFragment.Companion.getTAG());
        fragmentList.add("GlucoseContinuousStatsFragment");
        fragmentList.add("NoteFragment");
        fragmentList.add(TagFragment.TAG);
        return fragmentList;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.white;
    }

    @Override
    public int getTagTextId() {
        // The label and the format both point at one string resource.
        return R.string.Add_tagging;
    }

    @Override
    public int getTagTextFormatId() {
        return R.string.Add_tagging;
    }

    @Override
    public int getTagTextColorId() {
        return R.color.white;
    }

    @Override
    public int getDividerColorId() {
        return R.color.divider_light;
    }


    @Override
    public int getNoteTextColorId() {
        return R.color.white;
    }

    @Override
    public int getOvalAndTagColorId() {
        return R.color.white;
    }
}
