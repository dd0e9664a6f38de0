/*
 * Describes the meal check-in detail screen, registered under NAME. It shows a non-scrolling photo
 * section, a header, a note, tags and a community section, with gray icons, its own tag text color
 * and dark dividers.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.ArrayList;
import java.util.List;

public class FoodDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggMeal";

    @Override
    protected List<String> getFragmentsTags() {
        final List<String> fragmentList = new ArrayList<>();
        // Because of this order the community section, when registered, sets the root background
        // color as the last fragment.
        fragmentList.add("NonScrollablePhotoFragment");
        fragmentList.add("HeaderFragment");
        fragmentList.add("NoteFragment");
        fragmentList.add(TagFragment.TAG);
        fragmentList.add("CommunityFragment");
        return fragmentList;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.text_gray;
    }

    @Override
    public int getNoteTextColorId() {
        return R.color.food_details_tag_text_color;
    }

    @Override
    public int getOvalAndTagColorId() {
        return R.color.text_gray;
    }

    /**
     * These tag strings, the dialog text and the edit icon equal the base defaults, so this screen
     * keeps them even if those defaults change.
     */
    @Override
    public int getTagTextId() {
        return R.string.food_tagging;
    }

    @Override
    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_food;
    }

    @Override
    public int getTagTextColorId() {
        return R.color.food_details_tag_text_color;
    }

    @Override
    public int getTagTextFormatId() {
        return R.string.food_tagging_format;
    }

    @Override
    public String getTagEditScreenIconId() {
        return "ate_late";
    }

    @Override
    public int getDividerColorId() {
        return R.color.divider_dark;
    }
}
