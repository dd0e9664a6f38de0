/*
 * Base fragment that shows a check-in's statistics in a grid whose column count and cell adapter
 * come from subclasses. The stat elements and a divider color resource arrive in the arguments
 * bundle or in saved state. They are read once in onCreate, after which the bundle is cleared.
 * onCreateView inflates the subclass layout, styles the divider and starts a current-profile
 * lookup. When onRetrieved fires, the elements are converted in the user's units against the
 * oldest check-in and bound to the grid. Small padding can be requested at any time: it is applied
 * at once if the grid exists, and otherwise after data binding.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.StatsFragmentConverter;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStatsFragment extends CheckinDetailFragment implements UserProfileRetriever.UserRetrieveListener {
    public static final String ELEMENTS_KEY = "ELEMENTS_KEY";
    private static final String DIVIDER_COLOR_ID_KEY = "DIVIDER_COLOR_ID_KEY";

    private final int DEFAULT_DIVIDER_COLOR = R.color.transparent;
    /**
     * Raw element descriptions. shouldShowFragment checks them against the check-in, and
     * onRetrieved converts them for display.
     */
    ArrayList<StatElement> statElements = new ArrayList<>();
    protected View divider;
    /**
     * Read only in onCreateView, so a change takes effect only if it is made before the view is
     * inflated.
     */
    int dividerVisibility = View.VISIBLE;
    private boolean shouldUseSmallPadding;
    private ExpandableHeightGridView expandableHeightGridView;

    private int dividerColorId = R.color.transparent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the original arguments. Both carry the same two keys
        // because onSaveInstanceState writes them back.
        Bundle argsBundle = savedInstanceState == null ? getArguments() : savedInstanceState;

        if (argsBundle != null) {
            ArrayList<StatElement> stats = argsBundle.getParcelableArrayList(ELEMENTS_KEY);
            statElements = stats == null ? new ArrayList<>() : stats;
            dividerColorId = argsBundle.getInt(DIVIDER_COLOR_ID_KEY, R.color.transparent);
            // Once the bundle is emptied, the values exist only in the fields. A recreated
            // fragment depends on onSaveInstanceState to get them back.
            argsBundle.clear();
        } else {
            statElements = new ArrayList<>();
            dividerColorId = R.color.transparent;
        }
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(ELEMENTS_KEY, statElements);
        outState.putInt(DIVIDER_COLOR_ID_KEY, dividerColorId);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // dividerColorId is a color resource id, not a color, and is resolved against the activity
        // here. It defaults to transparent.
        int dividerColor = ContextCompat.getColor(requireActivity(), dividerColorId);

        divider = view.findViewById(R.id.fragment_stats_divider);
        divider.setBackgroundColor(dividerColor);
        divider.setVisibility(dividerVisibility);

        expandableHeightGridView = (ExpandableHeightGridView) view.findViewById(R.id.fragment_stats_expandable);

        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        // The fragment is its own listener, so the grid is filled only when onRetrieved is called.
        // The returned subscription is handed to disposeOnDetach.
        disposeOnDetach(retriever.retrieveCurrentProfile());

        return view;
    }

    /**
     * The fragment is shown only if some element's property exists on the oldest check-in. Speed
     * elements are skipped when the activity offers pace units. Example: with elements [speed,
     * distance], pace available, and a check-in that has only speed, the result is false. If the
     * check-in also has distance, the result is true.
     */
    @Override
    public boolean shouldShowFragment() {
        ICheckIn checkIn = getOldestCheckIn();
        if (checkIn == null || statElements == null) {
            return false;
        }
        ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        if (definition == null) {
            return false;
        }
        for (StatElement element : statElements) {
            String unit = element.getUnit();
            if (checkIn.containsProperty(element.getPropertyName())) {
                if (definition.isPaceUnitsAvailable() && "speed".equalsIgnoreCase(unit)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    @LayoutRes
    abstract int getLayoutId();

    /**
     * Receives the number of converted display elements, which may differ from the number of raw
     * stat elements.
     */
    abstract int getColumnsCount(int elementsCount);

    /**
     * The flag is always recorded. Padding is applied here only if the grid has been inflated and
     * the activity is not finishing; otherwise onRetrieved applies it after binding.
     */
    @Override
    public void useSmallPadding() {
        this.shouldUseSmallPadding = true;
        if (expandableHeightGridView != null && ContextUtils.isAttachedToNotFinishing(this)) {
            applySmallPadding();
        }
    }

    private void applySmallPadding() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) return;
        int padding = getResources().getDimensionPixelSize(R.dimen.outer_margin_checkins);
        // Left, right and bottom get the outer check-in margin, and the top stays at zero.
        expandableHeightGridView.setPadding(padding, 0, padding, padding);
    }

    @Override
    public void fillData(Bundle arguments, CheckInFragmentsDescriptor checkInFragmentsDescriptor) {
        // Only the divider color is written here, under the private key that onCreate reads back.
        arguments.putInt(DIVIDER_COLOR_ID_KEY, checkInFragmentsDescriptor.getDividerColorId());
    }

    @Override
    public void onRetrieved(final UserProfile profile) {
        ICheckIn checkIn = getOldestCheckIn();
        if (checkIn == null || statElements == null) {
            return;
        }

        StatsFragmentConverter converter = new StatsFragmentConverter();
        // Falls back to default units when the profile has none. The size of the converted list
        // decides the grid's column count.
        List<StatDisplayElement> displayElements = converter.convertToDisplayElements(profile.getUnitsOrDefault(), statElements, checkIn);
        expandableHeightGridView.setNumColumns(getColumnsCount(displayElements.size()));
        expandableHeightGridView.setAdapter(getAdapter(expandableHeightGridView.getContext(), displayElements));

        if (shouldUseSmallPadding) {
            applySmallPadding();
        }
    }

    abstract ArrayAdapter<StatDisplayElement> getAdapter(Context context, List<StatDisplayElement> displayElements);
}
