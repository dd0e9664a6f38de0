/*
 * Renders a grid of caption and value pairs for the check-ins, one per configured StatElement
 * whose property name has a handler from SleepTimeGridElementHandlerFactory that supports those
 * check-ins. fillData stores the descriptor's elements and color resource ids in the bundle.
 * onCreate resolves colors from the saved state when present, otherwise from the arguments, which
 * it then clears. onSaveInstanceState writes the resolved colors under separate keys so a restore
 * skips resolution. onViewCreated and refresh fill the grid through updateUI, and the background
 * follows the toolbar color for the activity definition.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.GridElement;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.GridElementHandler;
import com.tellalio.android.argus.check_ins.details.sections.sleeptime.SleepTimeGridElementHandlerFactory;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailsGridFragment extends CheckinDetailFragment {
    public static final String TAG = "DetailsGridFragment";
	/**
	 * The same ELEMENTS_KEY string names the element list in both the arguments and the saved
	 * state.
	 */
	private static final String ELEMENTS = "ELEMENTS_KEY";
	/**
	 * Keys ending in _COLOR_ID hold color resource ids passed through the arguments. Keys ending
	 * in _COLOR hold the resolved color values written to the saved state.
	 */
	private static final String GRID_ELEMENT_NAME_COLOR_ID = "GRID_ELEMENT_NAME_COLOR_ID";
	private static final String GRID_ELEMENT_VALUE_COLOR_ID = "GRID_ELEMENT_VALUE_COLOR_ID";
	private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";
	private static final String GRID_ELEMENT_NAME_COLOR = "GRID_ELEMENT_NAME_COLOR";
	private static final String GRID_ELEMENT_VALUE_COLOR = "GRID_ELEMENT_VALUE_COLOR";
	private static final String DIVIDER_COLOR = "DIVIDER_COLOR";

	private ExpandableHeightGridView mExpandableHeightGridView;
	private ArrayList<ICheckIn> checkIns;
	private ArrayList<StatElement> tab;
	private int gridElementNameColor;
	private int gridElementValueColor;
	private int dividerColor;

	@Override
	public void fillData(Bundle bundle, CheckInFragmentsDescriptor descriptor) {
		super.fillData(bundle, descriptor);

		bundle.putParcelableArrayList(ELEMENTS, descriptor.getDetailGridStatsElements());
		bundle.putInt(GRID_ELEMENT_NAME_COLOR_ID, descriptor.getDetailGridElementNameColorId());
		bundle.putInt(GRID_ELEMENT_VALUE_COLOR_ID, descriptor.getDetailGridElementValueColorId());
		bundle.putInt(DIVIDER_COLOR_ID, descriptor.getDividerColorId());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check-ins are copied into the field before the arguments are cleared below. After that,
		// getCheckIns would find no list under CHECKINS_KEY.
		checkIns = getCheckIns();
		// GRID_ELEMENT_NAME_COLOR only exists in a state written by onSaveInstanceState. Its
		// presence means the colors are already resolved, and they take priority over the
		// arguments.
		if (savedInstanceState != null && savedInstanceState.containsKey(GRID_ELEMENT_NAME_COLOR)) {
			tab = savedInstanceState.getParcelableArrayList(ELEMENTS);
			gridElementNameColor = savedInstanceState.getInt(GRID_ELEMENT_NAME_COLOR);
			gridElementValueColor = savedInstanceState.getInt(GRID_ELEMENT_VALUE_COLOR);
			dividerColor = savedInstanceState.getInt(DIVIDER_COLOR);
		} else if (getArguments() != null) {
			// Without ELEMENTS the element list stays null, which makes getEnabledElements return
			// an empty list and hides the section.
			if (getArguments().containsKey(ELEMENTS)) {
				tab = getArguments().getParcelableArrayList(ELEMENTS);
			}
			final int gridElementNameColorId = getArguments().getInt(GRID_ELEMENT_NAME_COLOR_ID);
			final int gridElementValueColorId = getArguments().getInt(GRID_ELEMENT_VALUE_COLOR_ID);
			final int dividerColorId = getArguments().getInt(DIVIDER_COLOR_ID);

			gridElementNameColor = ContextCompat.getColor(getActivity(), gridElementNameColorId);
			gridElementValueColor = ContextCompat.getColor(getActivity(), gridElementValueColorId);
			dividerColor = ContextCompat.getColor(getActivity(), dividerColorId);

			// Because the arguments are cleared, a recreated fragment depends on the saved state
			// for its elements and colors.
			getArguments().clear();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(ELEMENTS, tab);
		outState.putInt(GRID_ELEMENT_NAME_COLOR, gridElementNameColor);
		outState.putInt(GRID_ELEMENT_VALUE_COLOR, gridElementValueColor);
		outState.putInt(DIVIDER_COLOR, dividerColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The divider color was already resolved in onCreate, which runs before onCreateView.
		View v = inflater.inflate(R.layout.fragment_detail_grid, container, false);
		mExpandableHeightGridView = (ExpandableHeightGridView) v.findViewById(R.id.fragment_detail_grid_flow_layout);
		View divider = v.findViewById(R.id.fragment_detail_grid_divider);
		divider.setBackgroundColor(dividerColor);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The base call sets the background and, through shouldShowFragment, the visibility; both
		// need checkIns and tab as set in onCreate.
		super.onViewCreated(view, savedInstanceState);
		if (checkIns != null && !checkIns.isEmpty()) {
			updateUI(checkIns);
		}
	}

	/**
	 * Applies the same filter as getGridElements without computing values, so shouldShowFragment
	 * can decide visibility. For example, three elements where one has no handler and one is
	 * unsupported leave one, and the section is shown.
	 */
	private List<StatElement> getEnabledElements(List<ICheckIn> checkIns, List<StatElement> displayElements) {
		if (displayElements == null || displayElements.isEmpty() || checkIns == null || checkIns.isEmpty()) {
			return Collections.emptyList();
		}

		List<StatElement> statElements = new ArrayList<>(displayElements.size());
		for (StatElement statElement : displayElements) {
			String propertyName = statElement.getPropertyName();
			GridElementHandler sleepStatPropertyHandler = SleepTimeGridElementHandlerFactory.getInstance().getHandlerByName(
					propertyName);

			if (sleepStatPropertyHandler == null){
				continue;
			}

			boolean isSupported = sleepStatPropertyHandler.isSupported(checkIns);
			if (!isSupported) {
				continue;
			}

			statElements.add(statElement);
		}

		return statElements;
	}

	private void updateUI(List<ICheckIn> checkIns) {
		if (checkIns != null && !checkIns.isEmpty()) {
			// A new adapter is built on each call from the given check-ins and the current element
			// list.
			final GridElementAdapter gridElementAdapter = new GridElementAdapter(getActivity(), getGridElements(checkIns, tab));
			mExpandableHeightGridView.setAdapter(gridElementAdapter);
		}
	}

	@Override
	public void refresh(List<ICheckIn> checkIn) {
		// The copy keeps later shouldShowFragment calls in step with the new data. Visibility is
		// only applied in onViewCreated, though, so refresh changes the grid contents but not
		// whether the section is shown.
		this.checkIns = new ArrayList<>(checkIn);
		updateUI(checkIn);
	}

	@Override
	public int getBackgroundColor() {
        int color = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
		View view = getView();
		if (view != null)
			view.setBackgroundColor(color);
		return color;
	}

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    @Override
    public String getDetailFragmentTag() {
        return TAG;
    }

    @Override
    public boolean shouldShowFragment() {
        return !this.getEnabledElements(checkIns, tab).isEmpty();
    }

	/**
	 * Keeps the order of displayElements, skipping any element whose property name has no handler
	 * or whose handler does not support the check-ins. displayElements must be non-null.
	 */
	public static List<GridElement> getGridElements(List<? extends ICheckIn> checkIns, List<StatElement> displayElements) {
		List<GridElement> gridElements = new ArrayList<>(displayElements.size());

		for (StatElement statElement : displayElements) {
			String propertyName = statElement.getPropertyName();

			GridElementHandler gridElementHandler = SleepTimeGridElementHandlerFactory.getInstance().getHandlerByName(propertyName);

			if (gridElementHandler == null) {
				continue;
			}

			boolean isSupported = gridElementHandler.isSupported(checkIns);

			if (!isSupported) {
				continue;
			}

			GridElement sleepStatCaption = gridElementHandler.getCaptionAndValue(checkIns);
			gridElements.add(sleepStatCaption);
		}
		return gridElements;
	}

	@Override
	public boolean isAlignedToSecondLine() {
		return true;
	}

	/**
	 * An inner class, so getView can use the fragment's resolved colors and its activity.
	 */
	public class GridElementAdapter extends ArrayAdapter<GridElement> {

		public GridElementAdapter(Context context, List<GridElement> objects) {
			// Resource 0 is passed because getView inflates element_details_grid itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean viewWasRecycled;

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.element_details_grid, parent, false);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT, 1));
				viewWasRecycled = false;
			} else {
				viewWasRecycled = true;
			}

			TextView elementNameTextView = (TextView) convertView.findViewById(R.id.element_details_grid_title);
			TextView valueTextView = (TextView) convertView.findViewById(R.id.element_details_grid_value);

			// Colors only need to be applied to freshly inflated views
			if (!viewWasRecycled) {
				elementNameTextView.setTextColor(gridElementNameColor);
				valueTextView.setTextColor(gridElementValueColor);
			}

			// Text is set on every call because a recycled view still shows the previous item's
			// values.
			elementNameTextView.setText(getItem(position).getName());
			valueTextView.setText(getItem(position).getValue());

			return convertView;
		}
	}
}
