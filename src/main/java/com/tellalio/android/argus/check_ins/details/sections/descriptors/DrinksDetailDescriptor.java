/*
 * Configures the drink details screen. It gives the section tags in display order and the colour
 * and string resources used for dividers, icons, notes and tags.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.DrinkFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Drink check-ins: the drink section, then note and tags in white on the drink's colour.
 */
public class DrinksDetailDescriptor extends CheckInFragmentsDescriptor {

    public static final String NAME = "AZAggDrink";

    @Override
    protected List<String> getFragmentsTags() {
        // List order is section order. The note section is named by its literal tag.
        return Arrays.asList(DrinkFragment.TAG, "NoteFragment", TagFragment.TAG);
    }

    /**
     * Light divider and half-transparent white icons, matching the white text used below.
     */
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

    /**
     * The tag format and the plain tag text both resolve to the same string resource.
     */
    @Override
    public int getTagTextFormatId() {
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
