/*
 * Builds a registry holding one instance of each detail-section fragment, keyed by the tag each
 * fragment reports, and returns those instances by name. The constructor calls register for every
 * section type. register keeps a strong reference in a list and a weak one in the map, so entries
 * stay resolvable until clear empties both. get bypasses the map only for the workout exercises
 * list.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import com.tellalio.android.argus.calories.fragment.FoodDiaryFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.workouts.WorkoutExercisesListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInDetailFragmentResolver {
    /**
     * The map keeps weak references; the registered fragments are held strongly in
     * registeredFragments until clear() is called.
     */
    private Map<String, WeakReference<CheckinDetailFragment>> nameToCheckInDetailFragment = new HashMap<>();
    private List<CheckinDetailFragment> registeredFragments = new ArrayList<>();

    /**
     * Each resolver builds its own set of fragment instances in the constructor, so instances are
     * never shared between resolvers.
     */
    public static CheckInDetailFragmentResolver newInstance() {
        return new CheckInDetailFragmentResolver();
    }

    /**
     * Registration order has no effect on lookup. If two fragments reported the same tag, the
     * later one would replace the earlier in the map while both stayed in the list.
     */
    private CheckInDetailFragmentResolver() {
        register(new WeightFragment());
        register(new HeartRateFragment());
        register(new BloodPressureFragment());
        register(new DrinkFragment());
        register(new TagFragment());
        register(new NoteFragment());
        register(new NonScrollablePhotoFragment());
        register(new HeaderFragment());
        register(new CommunityFragment());
        register(new MapFragment());
        register(new SplitFragment());
        register(new PhotosFragment());
        register(new HeaderStatsFragment());
        register(new CaloriesFragment());
        register(new CheckInDetailsStatsFragment());
        register(new LabelWithGoalFragment());
        register(new BarGraphFragment());
        register(new FoodDiaryFragment());
        register(new DetailsGridFragment());
        register(new PpgFragment());
        register(new SmartHealthScaleFragment());
        register(new WorkoutExercisesListFragment());
        register(new GlucoseContinuousStatsFragment());
        register(new GlucoseContinuousGraphFragment());
        register(new BloodGlucoseFragment());
    }

    private void register(CheckinDetailFragment checkinDetailFragment) {
        registeredFragments.add(checkinDetailFragment);
        nameToCheckInDetailFragment.put(checkinDetailFragment.getDetailFragmentTag(), new WeakReference<>(checkinDetailFragment));
    }

    public void clear() {
        nameToCheckInDetailFragment.clear();
        registeredFragments.clear();
    }

	/**
	 * Every name other than the workout list returns the same registered instance on each call, so
	 * all callers of one resolver share that fragment.
	 */
	public CheckinDetailFragment get(String name) {
		// The workout exercises list always gets a fresh instance
		if (name.equalsIgnoreCase("WorkoutExercisesListFragment")) {
			return new WorkoutExercisesListFragment();
		}
        // Lookup is case-sensitive, unlike the check above. Throws NullPointerException for an
        // unknown name or after clear().
        return nameToCheckInDetailFragment.get(name).get();
    }
}
