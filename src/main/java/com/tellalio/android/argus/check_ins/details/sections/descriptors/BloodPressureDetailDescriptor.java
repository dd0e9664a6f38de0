/*
 * Describes the blood pressure check-in detail screen, looked up by NAME. It shows the reading
 * section, a note and tags in that order, all with white text and icons on light dividers.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggBloodPressure";

    @Override
    protected List<String> getFragmentsTags() {
        // A new list is built on each call; the base constructor reads it once to resolve
        // fragments, and getFragments returns a fresh one every time.
        final List<String> fragmentList = new ArrayList<>();
        fragmentList.add("BloodPressureFragment");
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
        // As on the blood glucose screen, the label and the format use the same string.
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
