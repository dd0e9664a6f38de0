/*
 * Shows the check-in's calories rounded to a whole number. The unit label is empty, and the
 * description comes from the factory element keyed by getName(). When decorate gets null units,
 * labelling waits for onUserRetrieved, which uses the profile's units or their default.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class CaloriesTextViewHolderDecorator extends DetailedViewDecorator {

    /**
     * Only onUserRetrieved assigns this; decorate never does.
     */
    private UnitsType mUnitsType;
    private DetailedValue detailedValue;

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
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

        // Expects getCalories() to be non-null, since it is unboxed with no check. The float is
        // rounded half up, so 12.5 gives "13" and 12.4 gives "12".
        detailedView.setValueText(String.valueOf(Math.round(checkIn.getCalories().floatValue())));
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        this.setDetailedValue(mUnitsType = userProfile.getUnitsOrDefault());
    }

    /**
     * Requires decorate to have stored the view. The value is reset to "0" each time units are
     * applied.
     */
    private void setDetailedValue(UnitsType unitsType){
        detailedValue.getUnitView().setText("");
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(String.valueOf(0));
    }

    @Override
    public String getName() {
        return "calories";
    }
}
