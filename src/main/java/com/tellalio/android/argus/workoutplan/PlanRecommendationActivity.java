/*
 * Hosts the recommended programs screen: it sets the layout and pushes a
 * PlanRecommendationFragment once.
 */
package com.tellalio.android.argus.workoutplan;

import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;

/**
 * Shows the recommended programs (PlanRecommendationFragment) on their own screen.
 */
public class PlanRecommendationActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plan);
        // Only on first creation; a recreated activity has a saved state and does not push a
        // second fragment.
        if (savedInstanceState == null) {
            push(new PlanRecommendationFragment());
        }
    }
}
