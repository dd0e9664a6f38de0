/*
 * Builds a fragment view by inflating a container layout chosen by the subclass and placing a
 * chosen GPS layout inside it. It then collects that layout's DetailedValue views in tree order as
 * numbered slots. When the current user profile arrives, each slot is filled with the description,
 * mock value and mock unit of the element saved for it in CustomGpsLayoutDatabase, or the default
 * for that slot. Each DetailedValue's position in the list is its slot number in storage, so the
 * view order in the layout decides which saved item each view shows.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.DetailedValue;

import java.util.ArrayList;

public abstract class AbstractDynamicGpsInflaterFragment extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {
    private static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    /**
     * Its value equals the key CustomizeGpsScreen.create writes the activity definition under, so
     * the subclass's arguments are read here as well.
     */
    private static final String CUSTOMIZE_ACTIVITY_DEFINITION_KEY = "ACTIVITY_DEFINITION_KEY";
    /**
     * Filled in onCreateView in depth-first child order, so position i is slot i for the saved and
     * default items.
     */
    protected ArrayList<DetailedValue> detailedValues;
    private int layoutId;
    private ActivityDefinition activityDefinition;
    private UnitsType unitsType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailedValues = new ArrayList<>();
        // Falls back to tab_custom_gps_2 when no layout id was passed; arguments must be set,
        // because getArguments() is dereferenced directly.
        layoutId = getArguments().getInt(LAYOUT_ID_KEY, R.layout.tab_custom_gps_2);
        activityDefinition = getArguments().getParcelable(CUSTOMIZE_ACTIVITY_DEFINITION_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(getContainerLayoutId(), container, false);
        final View layoutView = inflater.inflate(layoutId, rootView, false);
        ViewGroup fragmentContainer = rootView.findViewById(R.id.abstract_dynamic_gps_inflater_fragment_container);
        fragmentContainer.addView(layoutView);

        // Cleared first so that recreating the view does not append a second copy of every slot.
        detailedValues.clear();
        findNextTag(fragmentContainer);

        return rootView;
    }

    /**
     * Recurses into nested groups but stops at a DetailedValue, so views inside one are never
     * counted as separate slots; e.g. a row holding two DetailedValues followed by a third
     * DetailedValue gives slots 0, 1 and 2.
     */
    private void findNextTag(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                ViewGroup childViewGroup = (ViewGroup) childView;
                if (childViewGroup instanceof DetailedValue) {
                    detailedValues.add((DetailedValue) childViewGroup);
                    continue;
                }
                findNextTag(childViewGroup);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        // The profile request is tied to this fragment's lifetime and released on detach.
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    /**
     * Return the units for this fragment, can be null if called before onRetrieved is called.
     */
    protected UnitsType getUnitsType() {
        return unitsType;
    }

    @Override
    public void onRetrieved(@NonNull UserProfile userProfile) {
        unitsType = userProfile.getUnitsOrDefault();
        for (int i = 0; i < detailedValues.size(); i++) {
            // Slot index i picks the tag stored for this activity, or the factory default for
            // index i when none was saved.
            String viewTextId = CustomGpsLayoutDatabase.getInstance().getCustomTextViewItem(activityDefinition, i, unitsType);

            detailedValues.get(i).setValueText(GpsTagElementFactory.getInstance(unitsType).getElement(viewTextId).getMockValue());
            detailedValues.get(i).getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(viewTextId).getDescription());
            detailedValues.get(i).getUnitView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(viewTextId).getMockUnit());
        }
    }

    abstract int getContainerLayoutId();
}
