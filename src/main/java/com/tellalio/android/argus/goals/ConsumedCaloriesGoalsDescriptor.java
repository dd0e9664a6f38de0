/*
 * Goal descriptor for consumed calories, built on the goal_consumed_calories_values array; it
 * supplies no seek bar dots, captions or number labels, and it formats values as whole numbers.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import java.util.List;

/**
 * Descriptor for Consumed Calories Goals.
 */
public class ConsumedCaloriesGoalsDescriptor extends GoalDescriptor {

    public ConsumedCaloriesGoalsDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_consumed_calories_values, userProfile);
    }


    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        return null;
    }

    /**
     * Rounds to no decimals with String.format in the default locale, so 1234.6 becomes "1235".
     */
    @Override
    public CharSequence getFormattedValue(double value) {
        return String.format("%.0f", value);
    }

    @Override
    public CharSequence getFormattedValue(double val, UserProfile userProfile) {
        return null;
    }

    @Override
    public String getUnits() {
        return "";
    }

    /**
     * The selected text comes from the format_calories resource rather than from getUnits, which
     * is empty.
     */
    @Override
    public CharSequence getSelectedText(Resources res) {
        return res.getString(R.string.format_calories);
    }

    @Override
    public String getType() {
        return "consumedcalories";
    }
}
