/*
 * Describes the sport check-in details screen: ten section tags, two header stats, two detail
 * stats, and divider, icon and note colors. wireFragments is not overridden, and the tag colors
 * and tag texts other than the dialog text come from the base class.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckInDetailsStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;

import java.util.ArrayList;
import java.util.List;

public class SportDetailDescriptor extends CheckInFragmentsDescriptor {
    public static final String NAME = "AZAggSportCheckIn";

    @Override
    protected List<String> getFragmentsTags() {
        // Only three entries use TAG constants. The rest are literals, so renaming one of those
        // fragments' tags would not be caught by the compiler here.
        List<String> tags = new ArrayList<>();
        tags.add("ArgusMapFragment");
        tags.add("HeaderFragment");
        tags.add(HeaderStatsFragment.TAG);
        tags.add(CheckInDetailsStatsFragment.TAG);
        tags.add("SplitFragment");
        tags.add("WorkoutExercisesListFragment");
        tags.add("PhotosFragment");
        tags.add("NoteFragment");
        tags.add(TagFragment.TAG);
        tags.add("CommunityFragment");

        return tags;
    }

    @Override
    public ArrayList<StatElement> getHeaderStatsElements() {
        return headerStatsElements();
    }

    @Override
    public ArrayList<StatElement> getCheckInDetailsStatsElements() {
        return checkInDetailsStatsElements();
    }

    private ArrayList<StatElement> headerStatsElements() {
        ArrayList<StatElement> elements = new ArrayList<>();
        // Both header entries have the label "Time" and the same format arguments. They differ
        // only in the first string, duration versus activeDuration.
        elements.add(new StatElement("duration", "Time", "time", "duration"));
        elements.add(new StatElement("activeDuration", "Time", "time", "duration"));
        return elements;
    }

    private ArrayList<StatElement> checkInDetailsStatsElements() {
        ArrayList<StatElement> elements = new ArrayList<>();
        // These two entries are returned by getCheckInDetailsStatsElements for the section listed
        // under CheckInDetailsStatsFragment.TAG. The third argument is empty in both.
        elements.add(new StatElement("steps", "STEPS", "", "steps"));
        elements.add(new StatElement("calories", "CAL", "", "calories"));
        return elements;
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
    public int getTagDialogTextId() {
        // Uses the same dialog text resource as the status update descriptor.
        return R.string.add_tags_fragment_information_status;
    }
}
