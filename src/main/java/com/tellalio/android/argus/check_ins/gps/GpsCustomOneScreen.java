/*
 * A fragment that names tab_custom_gps_container as its container layout; its static factory packs
 * a layout id and an ActivityDefinition into fragment arguments.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;

public class GpsCustomOneScreen extends AbstractDynamicGpsInflaterFragment {

    public static final String LAYOUT_ID_KEY = "LAYOUT_ID_KEY";
    private static final String ACTIVITY_DEFINITION_KEY="ACTIVITY_DEFINITION_KEY";

    /**
     * Returns a CustomizeGpsScreen whose arguments hold the layout id under LAYOUT_ID_KEY and the
     * parcelled definition under ACTIVITY_DEFINITION_KEY.
     */
    public static CustomizeGpsScreen create(int layoutId, ActivityDefinition activityDefinition)
    {
        CustomizeGpsScreen fragment = new CustomizeGpsScreen();

        Bundle args = new Bundle();
        args.putParcelable(ACTIVITY_DEFINITION_KEY,activityDefinition);
        args.putInt(GpsCustomOneScreen.LAYOUT_ID_KEY, layoutId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getContainerLayoutId() {
        return R.layout.tab_custom_gps_container;
    }


}
