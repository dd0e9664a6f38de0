/*
 * Goal descriptor for workouts, built on the goal_workout_values array and identified by the type
 * "activity". Every raw value gets a dot and a label at its index, and captions mark indices 1 and
 * 3. Both the labels and the selected text use the fixed unit "min".
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Descriptor for Workout Goals.
 */
public class WorkoutGoalsDescriptor extends GoalDescriptor {

    private WeightFormatter mWeightFormatter = new WeightFormatter();

    public WorkoutGoalsDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_workout_values, userProfile);
    }

    private UnitsType getCurrentUnitType() {
        return getUserProfile().getUnitsOrDefault();
    }

    @Override
    public CharSequence getSelectedText(Resources res) {
        // The formatter's units type is updated, but the returned text is the fixed string from
        // getUnits.
        mWeightFormatter.setUnitsType(getCurrentUnitType());
        return getUnits();
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        List<DottedSeekBarElement<Integer>> l = new ArrayList<>();
        // One dot per raw value, with the index used as both position and value.
        for (int i = 0; i < getRawValues().length; i++) {
            l.add(new DottedSeekBarElement<>(i, i));
        }
        return l;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return Arrays.asList(
                new DottedSeekBarElement<>(1, res.getString(R.string.goal_seekbar_good_start_caption)),
                new DottedSeekBarElement<>(3, res.getString(R.string.goal_seekbar_recommended_caption))
        );
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        List<DottedSeekBarElement<String>> list = new ArrayList<>();
        for (int i = 0; i < getRawValues().length; i++) {
            // Each label is the truncated raw value plus "min", so 30.0 becomes "30min" with no
            // space.
            list.add(new DottedSeekBarElement<>(i, String.valueOf((int) getRawValues()[i]) + getUnits()));
        }
        return list;
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        // Rounded to the nearest whole minute, with halves rounding up, so 22.5 shows as "23".
        return String.valueOf(Math.round(value));
    }

    @Override
    public CharSequence getFormattedValue(double val, UserProfile userProfile) {
        return null;
    }

    @Override
    public String getType() {
        return "activity";
    }

    @Override
    public String getUnits() {
        return "min";
    }
}
