/*
 * Describes the body weight check-in details screen with weight, scale, note and tag sections. It
 * sets white text and icon colors, light dividers, tag dialog text, an icon key and tag strings,
 * and has no stat elements or fragment wiring.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.Arrays;
import java.util.List;

public class WeightDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggWeight";

    @Override
    protected List<String> getFragmentsTags() {
        // This is a fixed-size list from Arrays.asList. Three of the four tags are literals that
        // must match the tags the fragments are registered under.
        return Arrays.asList("WeightFragment", "SmartHealthScaleFragment", "NoteFragment", TagFragment.TAG);
    }

    @Override
    public int getDividerColorId() {
        return R.color.divider_light;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.white_50_alpha;
    }

    @Override
    public int getNoteTextColorId() {
        return R.color.white;
    }

    @Override
    public int getOvalAndTagColorId() {
        return R.color.white;
    }

    @Override
    public int getTagTextColorId() {
        return R.color.white;
    }

    @Override
    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_body_weight;
    }

    @Override
    public String getTagEditScreenIconId() {
        // A string key rather than a resource int. Its form differs from the sleep descriptor's
        // key.
        return "HEART_FILLED";
    }

    @Override
    public int getTagTextFormatId() {
        // The format id and the plain text id return the same Add_tagging resource.
        return R.string.Add_tagging;
    }

    @Override
    public int getTagTextId() {
        return R.string.Add_tagging;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
