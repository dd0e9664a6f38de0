/*
 * Shows a check-in's heart rate in a DetailedValue. decorate stores the view and a new formatter.
 * It then either fills the caption and a zero placeholder at once from the units type it is given,
 * or, when that is null, calls retrievedProfile so that onUserRetrieved can fill the view with the
 * profile's units. Each step-counter update writes the "heartrate" property whenever the check-in
 * has one.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

/**
 * Displays heart rate value.
 *
 */
public class HeartRateTextViewHolderDecor extends DetailedViewDecorator
{

    /**
     * Kept so setDetailedValue can fill the view later, when onUserRetrieved runs after decorate
     * has returned.
     */
    private DetailedValue detailedValue;
    private HeartRateFormatter mHeartRateFormatter;
    /**
     * Only onUserRetrieved writes this; decorate does not record the units it receives.
     */
    private UnitsType mUnitsType;

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {
        this.detailedValue = detailedValue;
        mHeartRateFormatter = new HeartRateFormatter();
        if (unitsType != null) {
            setDetailedValue(unitsType);
        } else {
            retrievedProfile();
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double steps, MotionProcessorStepCounterDetail[] detail, ICheckIn checkIn) {
        // The property is looked up twice. This null check guards the unboxing on the next line,
        // and a missing value leaves the text already shown.
        if (checkIn.getPropertyAsDouble("heartrate") != null) {
            double heartRate = checkIn.getPropertyAsDouble("heartrate");
            // The formatter is null only if an update arrives before decorate has run.
            if (mHeartRateFormatter != null) {
                detailedValue.setValueText(mHeartRateFormatter.format(heartRate, null));
            }
        }
    }

    @Override
    public String getName() {
        return "heartrate2";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        // The profile supplies its units or a default, so setDetailedValue receives a units type
        // even if the profile has none set.
        mUnitsType = userProfile.getUnitsOrDefault();
        setDetailedValue(mUnitsType);
    }

    private void setDetailedValue(UnitsType unitsType){
        detailedValue.getUnitView().setText(null);
        // The caption is the description of the factory element stored under this decorator's name
        // for the given units. The string returned by getName must therefore match a key the
        // factory knows.
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(mHeartRateFormatter.format(0, null));
    }

}
