package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.ICheckInChangedListener;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.utils.framework.DisposableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the check-in detail sections. Check-ins travel in the fragment arguments under
 * CHECKINS_KEY, written by createArgs.
 */
public abstract class CheckinDetailFragment extends DisposableFragment implements CheckInFragmentsDescriptor.SendNewData {
	private int backgroundColor = Color.WHITE;
	public static final String CHECKINS_KEY = "CHECKINS_KEY";

	protected ICheckInChangedListener onCheckInChanged;

	@Override
	public void attachCallback(ICheckInChangedListener listener) {
		onCheckInChanged = listener;
	}

	public abstract String getDetailFragmentTag();

	public int getBackgroundColor() {
		return backgroundColor;
	}
    
    public void useSmallPadding() {
    }

	public ArrayList<ICheckIn> getCheckIns() {
		ArrayList<ICheckIn> checkIns = new ArrayList<>();
		if (getArguments() != null) {
			// Returns an empty list when there are no arguments, but null when arguments exist
			// without CHECKINS_KEY.
			checkIns = getArguments().getParcelableArrayList(CHECKINS_KEY);
		}
		return checkIns;
	}

	public ICheckIn getOldestCheckIn() {
		return APIObjectUtils.getOldestCheckIn(this.getCheckIns());
	}

	public ActivityDefinition getActivityDefinition() {
		// The activity definition comes from the oldest check-in's type and subtype. It is null
		// when there are no check-ins.
		ICheckIn oldestCheckIn = getOldestCheckIn();
		if (oldestCheckIn == null) {
			return null;
		}
		ActivityDefinitionsProvider activityDefinitionsProvider = ActivityDefinitionsProvider.getInstance();
		return activityDefinitionsProvider.getActivityForType(oldestCheckIn.getType(), oldestCheckIn.getSubtype());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Allow the fragment to customize the background color for a given CheckIn
		backgroundColor = getBackgroundColor();

		// Some fragments are permitted not to show themselves if the data model doesn't make sense for them to be shown.
		view.setVisibility(shouldShowFragment() ? View.VISIBLE : View.GONE);
	}

    public boolean isAlignedToSecondLine() {
		return false;
    }
    
	public boolean isFabAttached() {
		return false;
	}

	public boolean isScrollable() {
		return true;
	}

    public enum Editability {
        // Cannot be edited inline nor on CheckIn completion.
        NONE,
        // Can only be edited inline.
        INLINE_ONLY,
        // Can only be edited on CheckIn completion.
        FROM_COMPLETION_ONLY,
        // Can be edited either inline or on CheckIn completion.
        INLINE_OR_COMPLETION,
    }

    /**
     * Determines whether the fragment is editable, in that it is capable of
     * being converted into a CheckIn completion fragment, shown in the inline mode if not
     * yet completed, or not at all.
     */
    public Editability getEditability() {
        // Default for sections that don't override it.
        return Editability.FROM_COMPLETION_ONLY;
    }

    /**
     * Determines whether the fragment should be shown in this context.
     * Returns false if the activity specifies information that a fragment cannot be shown.
     */
    public abstract boolean shouldShowFragment();

	public static Bundle createArgs(List<ICheckIn> checkIns) {
		Bundle args = new Bundle();
		// Copied into an ArrayList because the Bundle stores only ArrayLists. A null list throws
		// NullPointerException.
		args.putParcelableArrayList(CHECKINS_KEY, new ArrayList<>(checkIns));
		return args;
	}

	/**
	 * Subclasses may override if they want to extract additional information out of the writable descriptor.
	 * @param b The bundle to put additional data into.
	 * @param descriptor The descriptor to use during fillData.
	 */
	public void fillData(Bundle b, CheckInFragmentsDescriptor descriptor) {}

	/**
	 * No-op by default; sections that redraw from new check-ins override it.
	 */
	@Override
	public void refresh(List<ICheckIn> checkIn) {
		/*intentionally empty*/
	}
}
