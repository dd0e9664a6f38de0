/*
 * Shows header statistics as a horizontal grid of two-line cells, built on AbstractStatsFragment
 * with a HorizontalTwoLineStatAdapter. fillData keeps the bundle and stores the descriptor's
 * header stats in it under "ELEMENTS_KEY". getBackgroundColor paints the view and, for the
 * AZAggSportCheckIn details layout, appends an extra element and writes the list back under the
 * same key. So getBackgroundColor needs statElements to be set and, on that layout, fillData to
 * have run first.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.adapters.HorizontalTwoLineStatAdapter;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.gps.WorkoutDetector;

import java.util.List;

public class HeaderStatsFragment extends AbstractStatsFragment {
    public static final String TAG = "HeaderStatsFragment";
    /**
     * Together these give the column count: one or two elements (and zero) get 2 columns, three or
     * more get 3; for example, 2 gives 2 and 5 gives 3.
     */
    private static final int ELEMENT_COUNT_FOR_LESS_COLUMNS = 2;
    private static final int COLUMN_COUNT_FOR_MORE_COLUMNS = 3;
    private static final String SUPPORTED_DETAILS_LAYOUT = "AZAggSportCheckIn";
    private static final String CATEGORY_GPS = "gps";

    /**
     * Kept from fillData so getBackgroundColor can later replace the element list stored in it.
     */
    private Bundle bundle;

    @Override
    ArrayAdapter<StatDisplayElement> getAdapter(Context context, List<StatDisplayElement> statElements) {
        return new HorizontalTwoLineStatAdapter(context, statElements);
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
        super.fillData(bundle, descriptor);
        this.bundle = bundle;
        bundle.putParcelableArrayList("ELEMENTS_KEY", descriptor.getHeaderStatsElements());
    }

    @Override
    public int getBackgroundColor() {
        // statElements comes from the superclass; calling this before it is set throws instead of
        // drawing an empty header.
        if (statElements == null) {
            throw new RuntimeException("stat elements not initialized");
        }
        ActivityDefinition activityDefinition = getActivityDefinition();
        int result = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(result);
        }
        // With no activity definition, the view is already painted with the toolbar colour and no
        // elements are added.
        if (activityDefinition == null) {
            return result;
        }
        ICheckIn checkIn = getOldestCheckIn();
        if (checkIn != null && view != null) {
            // Workout check-ins switch the painted colour to the workout colour; the returned
            // value remains the toolbar colour.
            if (WorkoutDetector.isWorkout(activityDefinition) || checkIn.getPrimaryValues().get("type").equals("workout_log")) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.workout));
            }
        }
        // The layout name is matched ignoring case, and an element is appended on every call to
        // this method, so the list grows with each call.
        if (SUPPORTED_DETAILS_LAYOUT.equalsIgnoreCase(activityDefinition.getDetailsLayout())) {
            String category = activityDefinition.getCategory();
            // A GPS category adds a distance element, other non-null categories add nothing, and a
            // null category adds a calories element.
            if (category != null) {
                if (category.equalsIgnoreCase(CATEGORY_GPS)) {
                    statElements.add(new StatElement("distance", "", "", "distance2"));
                }
            } else {
                statElements.add(new StatElement("calories", "CALORIES", "", "calories"));
            }
            bundle.putParcelableArrayList("ELEMENTS_KEY", statElements);
        }
        return result;
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    /**
     * If the divider view does not exist yet, the value is stored in dividerVisibility instead of
     * being applied.
     */
    public void setDividerVisibility(int dividerVisibility) {
        if(divider == null){
            this.dividerVisibility = dividerVisibility;
            return;
        }
        divider.setVisibility(dividerVisibility);
    }

    @Override
    int getColumnsCount(int elementsCount) {
        return elementsCount > ELEMENT_COUNT_FOR_LESS_COLUMNS ? COLUMN_COUNT_FOR_MORE_COLUMNS : ELEMENT_COUNT_FOR_LESS_COLUMNS;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_stats_horizontal;
    }
}
