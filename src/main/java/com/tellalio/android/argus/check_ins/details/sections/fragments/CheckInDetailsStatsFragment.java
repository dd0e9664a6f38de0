/*
 * Stats section for check-ins whose activity category is gps, laid out in two columns through a
 * vertical two-line stat adapter and never editable. fillData adds the descriptor's check-in
 * detail stats elements under ELEMENTS_KEY after the parent has written its own bundle data.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.adapters.VerticalTwoLineStatAdapter;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;

import java.util.List;

public class CheckInDetailsStatsFragment extends AbstractStatsFragment {
    public static final String TAG = "CheckInDetailsStatsFragment";

    @Override
    ArrayAdapter<StatDisplayElement> getAdapter(Context ctx, List<StatDisplayElement> elements) {
        return new VerticalTwoLineStatAdapter(ctx, elements, getActivityDefinition());
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

	@Override
	public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
		super.fillData(bundle, descriptor);

		bundle.putParcelableArrayList("ELEMENTS_KEY", descriptor.getCheckInDetailsStatsElements());
	}

	/**
	 * Returns white and, once the view exists, also paints it white; before the view is created
	 * only the value is returned.
	 */
	@Override
	public int getBackgroundColor() {
		final View view = getView();
		if (view != null)
			view.setBackgroundColor(Color.WHITE);
		return Color.WHITE;
	}

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    /**
     * Hidden when there is no oldest check-in, no matching activity definition or no category. The
     * match ignores case, so a category of GPS also shows the section.
     */
    @Override
    public boolean shouldShowFragment() {
        if (getActivityDefinition() != null) {
            String category = getActivityDefinition().getCategory();
            return category != null && category.equalsIgnoreCase("gps");
        }
        return false;
    }

    @Override
    int getColumnsCount(int orientation) {
        return 2;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_stats_vertical;
    }

}
