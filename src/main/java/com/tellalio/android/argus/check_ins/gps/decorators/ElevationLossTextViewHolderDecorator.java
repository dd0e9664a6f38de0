/*
 * Shows the check-in's "elevationLoss" property as a rounded whole number with a short distance
 * unit label. Labels are applied in decorate when units are given. Otherwise decorate calls
 * retrievedProfile(), and onUserRetrieved applies them from the profile's units or their default.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class ElevationLossTextViewHolderDecorator extends DetailedViewDecorator {

    private Context context;
    /**
     * Assigned only in onUserRetrieved, from the profile's units.
     */
    private UnitsType mUnitsType;
    private DetailedValue detailedValue;

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        context = ctx;
        detailedValue = detailedValueText;
        if(userUnitsPreference == null){
            retrievedProfile();
        }
        else {
            setDetailedValue(userUnitsPreference);
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedView, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        if(checkIn.getPropertyAsDouble("elevationLoss") != null) {
            // The property is read twice, once for the null test and once for the value. Rounding
            // is half up to a long, so 30.5 gives "31" and 30.49 gives "30". When the property is
            // absent, the old text stays.
            detailedView.setValueText(String.valueOf(Math.round(checkIn.getPropertyAsDouble("elevationLoss"))));
        }
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        this.setDetailedValue(mUnitsType = userProfile.getUnitsOrDefault());
    }

    private void setDetailedValue(UnitsType unitsType){
        // Depends on decorate having stored context and view. A space is prefixed so the unit does
        // not touch the number.
        detailedValue.getUnitView().setText(" " + UnitsUtils.getShortDistanceUnit(context, unitsType));
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        // The value resets to "0" each time units are applied.
        detailedValue.setValueText("0");
    }

    @Override
    public String getName() {
        return "elev-loss";
    }
}
