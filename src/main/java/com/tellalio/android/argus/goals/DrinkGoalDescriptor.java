/*
 * Goal descriptor for drinks, built on the goal_drink_values array. Every raw value gets a seek
 * bar dot and a number label at its own index, and captions mark indices 1 and 3. Labels and
 * formatted values are whole numbers with an empty unit suffix.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Descriptor for Drink Goal.
 */
public class DrinkGoalDescriptor extends GoalDescriptor {


    public DrinkGoalDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_drink_values, userProfile);
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        // One dot per raw value, with the index used as both position and value.
        List<DottedSeekBarElement<Integer>> l = new ArrayList<>();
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
            // Casting truncates the raw value, so 2.0 is labelled "2"; the empty unit adds
            // nothing.
            list.add(new DottedSeekBarElement<>(i, ((int) getRawValues()[i]) + getUnits()));
        }
        return list;
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        // Math.round rounds halves up, so 2.5 gives "3".
        return String.valueOf(Math.round(value));
    }

    @Override
    public CharSequence getFormattedValue(double val, UserProfile userProfile) {
        return null;
    }

    @Override
    public String getUnits() {
        return "";
    }

    @Override
    public String getSelectedText(Resources res) {
        return res.getString(R.string.goal_selected_unit_drink);
    }

    @Override
    public String getType() {
        return "drink";
    }
}
