/*
 * Opens one workout plan screen chosen by the fragmentName extra: subscription, program settings,
 * or a workout detail showing the UI manager's current workout. Names match ignoring case, and
 * missing extras or an unrecognised name leave the container empty.
 */
package com.tellalio.android.argus.workoutplan;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;

public class WorkoutPlanFragmentActivity extends BaseFragmentActivity{
    /**
     * Intent extra key holding the simple class name of the fragment to open, e.g.
     * "WorkoutDetailFragment".
     */
    public static final String FRAGMENT_NAME           = "fragmentName";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_workout_plan);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String fragmentName = bundle.getString(FRAGMENT_NAME);
            if (fragmentName.equalsIgnoreCase("PlanSubscriptionFragment")){
                PlanSubscriptionFragment fragment = new PlanSubscriptionFragment();
                push(fragment);
            } else if (fragmentName.equalsIgnoreCase("ProgramSettingsFragment")) {

                ProgramSettingsFragment fragment = new ProgramSettingsFragment();
                push(fragment);

            } else if (fragmentName.equalsIgnoreCase("WorkoutDetailFragment")) {
                WorkoutDetailFragment fragment = new WorkoutDetailFragment();
                // The detail fragment takes its workout from WorkoutPlansUIManager, so that
                // manager must hold the current workout before this activity starts.
                fragment.setWorkoutJsonObject(WorkoutPlansUIManager.getInstance().getCurrentWorkout());
                push(fragment);
            }
        }
    }

}
