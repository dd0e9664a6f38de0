/*
 * Shows the step count in a DetailedValue. decorate clears the unit label, sets a capitalised
 * steps caption and shows "0". Each step-counter update then writes the steps argument. Nothing
 * depends on units, so decorate never calls retrievedProfile and onUserRetrieved is empty.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

/**
 * Displays step count.
 *
 */
public class StepsTextViewHolderDecorator extends DetailedViewDecorator
{

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {

        detailedValue.getUnitView().setText(null);
        detailedValue.getDescriptionView().setText(TextUtils.capitalise(context.getText(R.string.timeline_hexagon_subtitle_steps).toString()));
        // This is the same text an update with zero steps produces.
        detailedValue.setValueText("0");
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue view, double steps, MotionProcessorStepCounterDetail[] detail, ICheckIn checkIn) {
        // The int cast drops the fraction, so 12.9 steps shows as "12". Values above
        // Integer.MAX_VALUE clamp to that maximum, and NaN becomes 0.
        view.setValueText(String.valueOf((int) steps));
    }

    @Override
    public String getName() {
        return "steps";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        // do nothing: doesn't depend on UnitsType
    }

}
