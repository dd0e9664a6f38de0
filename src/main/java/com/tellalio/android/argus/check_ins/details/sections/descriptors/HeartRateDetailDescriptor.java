/*
 * Describes the heart rate check-in detail screen, registered under NAME. It shows the PpgFragment
 * section, the heart rate reading, a note and tags. It uses heart rate strings for the tag label,
 * format and dialog, white text, and the "HEART_FILLED" icon id on the tag edit screen.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.PpgFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.Arrays;
import java.util.List;

public class HeartRateDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggHeartRate";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected List<String> getFragmentsTags() {
        // Arrays.asList gives a fixed-size list, so code that gets it from getFragments cannot add
        // or remove tags without an UnsupportedOperationException.
        return Arrays.asList(
                PpgFragment.TAG,
                "HeartRateFragment",
                "NoteFragment",
                TagFragment.TAG
        );
    }

    @Override
    public int getNoteTextColorId() {
        return R.color.white;
    }

    @Override
    public int getTagTextId() {
        return R.string.heart_rate_tagging;
    }

    @Override
    public int getTagTextFormatId() {
        return R.string.heart_rate_tagging_format;
    }

    @Override
    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_heart_rate;
    }

    @Override
    public int getTagTextColorId() {
        return R.color.white;
    }

    @Override
    public int getOvalAndTagColorId() {
        return R.color.white;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.white_50_alpha;
    }

    @Override
    public int getDividerColorId() {
        return R.color.divider_light;
    }

    @Override
    public String getTagEditScreenIconId() {
        return "HEART_FILLED";
    }
}
