/*
 * Builds the description of the GPS tracking screen for an activity from CustomGpsLayoutDatabase:
 * the saved layout id plus the elements for a fixed number of slots. It also stores a new layout
 * choice. Access goes through one lazily created instance.
 */
package com.tellalio.android.argus.check_ins.gps;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.UnitsType;

import java.util.ArrayList;

/**
 * Serve for selecting and saving what data is shown in the custom layouts
 */
public class CustomGpsLayoutManager {

    /**
     * Slots 0 to 5 are always read, however many slots the saved layout actually shows.
     */
    private static final int HIGHEST_AMOUNT_OF_CUSTOMIZABLE_VIEW = 6;
    private static CustomGpsLayoutManager sCustomGpsLayoutManager;

    public static CustomGpsLayoutManager getInstance() {
        if (sCustomGpsLayoutManager == null) {
            sCustomGpsLayoutManager = new CustomGpsLayoutManager();
        }

        return sCustomGpsLayoutManager;
    }

    /**
     * Return the layout to be used by the GPS tracking screen
     */
    public GpsLayoutDescriptor getLayoutDescriptor(ActivityDefinition activityDefinition, UnitsType unitsType) {
        int layoutId = CustomGpsLayoutDatabase.getInstance().getGpsSavedLayoutId(activityDefinition);
        ArrayList<GpsTextViewHolderElement> customViewsElements = new ArrayList<>();
        // Each slot's saved tag, or its per-index default, is turned into an element through the
        // factory for the given units, giving exactly six elements.
        for (int i = 0; i < HIGHEST_AMOUNT_OF_CUSTOMIZABLE_VIEW; i++) {
            String tag = CustomGpsLayoutDatabase.getInstance().getCustomTextViewItem(activityDefinition, i, unitsType);
            customViewsElements.add(GpsTagElementFactory.getInstance(unitsType).getElement(tag));
        }

        return new GpsLayoutDescriptor(layoutId, customViewsElements);
    }

    /**
     * Select the default selected layout id
     */
    public void setSelectedLayoutId(ActivityDefinition activityDefinition, int layoutId) {
        CustomGpsLayoutDatabase.getInstance().saveLayoutForActivity(activityDefinition, layoutId);
    }
}
