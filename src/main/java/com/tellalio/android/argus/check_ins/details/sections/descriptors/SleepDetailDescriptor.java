/*
 * Configures the sleep check-in details screen: which section fragments it uses, the stat entries
 * for the header and the details grid, and the colors, strings and icon key used by the note and
 * tag sections. wireFragments looks fragments up by the same tags that getFragmentsTags lists. It
 * connects the bar graph to the goal label and to itself, and hides the header stats divider.
 */
package com.tellalio.android.argus.check_ins.details.sections.descriptors;

import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.details.sections.fragments.BarGraphFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.DetailsGridFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.HeaderStatsFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.LabelWithGoalFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagFragment;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.AlarmRingHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.AlarmSetHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.AwakeHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.DeepRemHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.LightSleepHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.SnoozedHandler;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailDescriptor extends CheckInFragmentsDescriptor {
    public static final String NAME = "AZAggSleep";

    @Override
    protected List<String> getFragmentsTags() {
        // Two entries are string literals, not TAG constants. The "LabelWithGoalFragment" literal
        // must stay identical to the one wireFragments passes to getFragment, or the bar graph
        // wiring is skipped.
        List<String> tags = new ArrayList<>();
        tags.add(BarGraphFragment.TAG);
        tags.add("LabelWithGoalFragment");
        tags.add(HeaderStatsFragment.TAG);
        tags.add(DetailsGridFragment.TAG);
        tags.add("NoteFragment");
        tags.add(TagFragment.TAG);

        return tags;
    }

    @Override
    public ArrayList<StatElement> getHeaderStatsElements() {
        return statElements();
    }

    @Override
    public ArrayList<StatElement> getDetailGridStatsElements() {
        return getDetailGridElement();
    }

    /**
     * The header uses three entries built with the four-argument StatElement constructor. Both
     * time entries pass "sleeptime", efficiency passes "percent", and each has an empty last
     * argument.
     */
    private ArrayList<StatElement> statElements() {
        ArrayList<StatElement> elements = new ArrayList<>();
        elements.add(new StatElement("start", "Bed time", "sleeptime", ""));
        elements.add(new StatElement("end", "Rise time", "sleeptime", ""));
        elements.add(new StatElement("efficiency", "Efficiency", "percent", ""));

        return elements;
    }

    /**
     * Grid entries use the single-argument constructor with each handler's TAG. The list order
     * follows the order of these add calls.
     */
    private ArrayList<StatElement> getDetailGridElement() {
        ArrayList<StatElement> elements = new ArrayList<>();

        elements.add(new StatElement(AlarmRingHandler.TAG));
        elements.add(new StatElement(AwakeHandler.TAG));
        elements.add(new StatElement(AlarmSetHandler.TAG));
        elements.add(new StatElement(LightSleepHandler.TAG));
        elements.add(new StatElement(SnoozedHandler.TAG));
        elements.add(new StatElement(DeepRemHandler.TAG));

        return elements;
    }

    @Override
    public void wireFragments() {
        CheckinDetailFragment barGraphFragment = getFragment(BarGraphFragment.TAG);
        CheckinDetailFragment labelWithGoalFragment = getFragment("LabelWithGoalFragment");

        // Both lookups must return the expected subclass. instanceof is false for null, so if
        // either fragment is missing or has another type, nothing is cast and no listener is
        // cleared or added.
        if (barGraphFragment instanceof BarGraphFragment && labelWithGoalFragment instanceof LabelWithGoalFragment) {
            BarGraphFragment barGraph = (BarGraphFragment)barGraphFragment;
            LabelWithGoalFragment labelWithGoalFrag = (LabelWithGoalFragment)labelWithGoalFragment;

            // Clearing first means a repeated wireFragments call replaces the listeners instead of
            // adding them a second time. Unlike the steps screen, the bar graph is also registered
            // as its own listener.
            barGraph.clearUpdateLayoutListeners();
            barGraph.addUpdateLayoutListener(labelWithGoalFrag);
            barGraph.addUpdateLayoutListener(barGraph);
        }

        CheckinDetailFragment headerStatsFragment = getFragment(HeaderStatsFragment.TAG);
        if (headerStatsFragment instanceof HeaderStatsFragment) {
            HeaderStatsFragment fragment = (HeaderStatsFragment)headerStatsFragment;

            // Sleep is the only descriptor here that hides the header stats divider. The call is
            // skipped when that fragment is absent.
            fragment.setDividerVisibility(View.GONE);
        }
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

    @Override
    public String getTagEditScreenIconId() {
        // A string key, unlike the resource ints returned by the other getters.
        return "not_my_bed";
    }

    @Override
    public int getTagTextColorId() {
        return R.color.white;
    }

    @Override
    public int getLeftIconColorId() {
        return R.color.white_50_alpha;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getTagTextId() {
        return R.string.sleep_tagging;
    }

    @Override
    public int getTagTextFormatId() {
        return R.string.sleep_tagging_format;
    }

    @Override
    public int getTagDialogTextId() {
        return R.string.add_tags_fragment_information_sleep;
    }
}
