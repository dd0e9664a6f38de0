/*
 * Describes the status update details screen with four sections: photo, header, note and
 * community. It defines no stat elements and no fragment wiring, only divider, icon, note and tag
 * colors plus the tag dialog text.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.List;

public class StatusUpdateDetailDescriptor extends CheckInFragmentsDescriptor {
    public static final String NAME = "AZAggStatus";

    @Override
    protected List<String> getFragmentsTags() {
        // Every entry is a string literal, so each must exactly match the tag its fragment is
        // registered under.
        List<String> tags = new ArrayList<>();
        tags.add("NonScrollablePhotoFragment");
        tags.add("HeaderFragment");
        tags.add("NoteFragment");
        tags.add("CommunityFragment");
        return tags;
    }

    @Override
    public int getDividerColorId() {
        return R.color.divider_dark;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.text_gray;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getNoteTextColorId() {
        return R.color.stat_element_darker;
    }

    @Override
    public int getOvalAndTagColorId() {
        return R.color.text_gray;
    }

    @Override
    public int getTagTextColorId() {
        return R.color.food_details_tag_text_color;
    }

    @Override
    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_status;
    }
}
