/*
 * Goal descriptor for weight, built on the goal_weight_values array; it offers no seek bar dots,
 * captions or labels. Values are taken as SI units, converted for display only when the profile
 * uses imperial units, and then shown with one decimal. The unit text comes from a WeightFormatter
 * whose unit type is reset from the profile before each read.
 */
package com.tellalio.android.argus.goals;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.utils.ConvertersUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Descriptor for Weight Goals.
 */
public class WeightGoalsDescriptor extends GoalDescriptor {

    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0");
    private WeightFormatter mWeightFormatter = new WeightFormatter();


    public WeightGoalsDescriptor(Resources res, UserProfile userProfile) {
        super(res, R.array.goal_weight_values, userProfile);
    }

    @Override
    public CharSequence getSelectedText(Resources res) {
        // Setting the units type first makes the returned unit follow the profile's current
        // setting; res is not read.
        mWeightFormatter.setUnitsType(getCurrentUnitType());
        return mWeightFormatter.getUnit();
    }

    @Override
    public List<DottedSeekBarElement<Integer>> getDotsPositions() {
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getNumbers() {
        return null;
    }

    @Override
    public List<DottedSeekBarElement<String>> getCaptions(Resources res) {
        return null;
    }

    @Override
    public CharSequence getFormattedValue(double value) {
        double val = value;
        UnitsType unitsType = getCurrentUnitType();
        if (unitsType.equals(UnitsType.IMPERIAL)) {
            // Only imperial triggers conversion; any other units type shows the stored SI value
            // unchanged.
            val = ConvertersUtils.getWeightConverter(unitsType).convertFromSIUnits(value);
        }
        return mDecimalFormat.format(val);
    }

    @Override
    public CharSequence getFormattedValue(double value, UserProfile userProfile) {
        double val = value;
        // This overload takes the units type from the given profile instead of the descriptor's
        // own profile.
        UnitsType unitsType = userProfile.getUnitsOrDefault();
        if (unitsType.equals(UnitsType.IMPERIAL)) {
            val = ConvertersUtils.getWeightConverter(unitsType).convertFromSIUnits(value);
        }
        return mDecimalFormat.format(val);
    }

    @Override
    public String getUnits() {
        return "";
    }

    private UnitsType getCurrentUnitType() {
        return getUserProfile().getUnitsOrDefault();
    }

    @Override
    public String getType() {
        return "weight";
    }

}
