/*
 * Goal descriptor for steps, built on the goal_steps_values array. Like the sleep descriptor, it
 * puts dots and labels only at even indices, with captions at 2 and 6. Its labels show raw values
 * divided by 1000, and the chosen value is rounded to a whole number.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Descriptor for Steps Goal.
 */
public class StepsGoalDescriptor extends GoalDescriptor {

    public StepsGoalDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_steps_values, userProfile);
    }

    @Override
    public String getSelectedText(Resources res) {
        return res.getString(R.string.goal_selected_unit_steps);
    }

    @Override
    public String getUnits() {
        // The unit is read from the application context on every call and appended to each number
        // label.
        return AppContextProvider.getContext().getString(R.string.goal_steps_unit);
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        List<DottedSeekBarElement<Integer>> list = new ArrayList<>();
        for (int i = 0; i < getRawValues().length; i = i + 2) {
            list.add(new DottedSeekBarElement<>(i, i));
        }
        return list;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return Arrays.asList(
                new DottedSeekBarElement<>(2, res.getString(R.string.goal_seekbar_good_start_caption)),
                new DottedSeekBarElement<>(6, res.getString(R.string.goal_seekbar_recommended_caption))
        );
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        List<DottedSeekBarElement<String>> list = new ArrayList<>();
        for (int i = 0; i < getRawValues().length; i = i + 2) {
            // shown in thousands of steps
            list.add(new DottedSeekBarElement<>(i, String.valueOf(((int) getRawValues()[i])/1000) + getUnits()));
        }
        return list;
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        // Rounds to the nearest whole step count, so 7499.6 becomes "7500".
        return String.valueOf(Math.round(value));
    }

    @Override
    public CharSequence getFormattedValue(double val, UserProfile userProfile) {
        return null;
    }

    @Override
    public String getType() {
        return "steps";
    }

}
