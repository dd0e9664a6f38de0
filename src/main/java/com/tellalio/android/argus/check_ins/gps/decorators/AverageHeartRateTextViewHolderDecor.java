/*
 * Fills a DetailedValue view with the check-in's average heart rate. decorate stores the view,
 * then either labels it at once from the given units or, when units are null, calls
 * retrievedProfile() and leaves labelling to onUserRetrieved. Each update formats the
 * "averageHeartrate" property.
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

public class AverageHeartRateTextViewHolderDecor extends DetailedViewDecorator {
    private DetailedValue detailedValue;
    /**
     * One formatter serves the placeholder and the live value. It is given no units, so heart rate
     * looks the same under any units setting.
     */
    private final HeartRateFormatter mHeartRateFormatter = new HeartRateFormatter();

    @Override
    public void decorate(Context ctx, DetailedValue detailedValue, UnitsType unitsType) {
        this.detailedValue = detailedValue;
        if(unitsType == null){
            retrievedProfile();
        }
        else {
            setDetailedValue(unitsType);
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        Double averageHeartrate = checkIn.getPropertyAsDouble("averageHeartrate");
        if(averageHeartrate != null) {
            // Writes to the view stored by decorate, not to the detailedValue argument. A missing
            // property leaves the last shown value in place.
            detailedValue.setValueText(mHeartRateFormatter.format(averageHeartrate, null));
        }
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        setDetailedValue(userProfile.getUnitsOrDefault());
    }

    /**
     * decorate must have stored detailedValue first. This clears the unit text, takes the
     * description from the factory element keyed by getName(), and shows a formatted 0 until data
     * arrives.
     */
    private void setDetailedValue(UnitsType unitsType){
        detailedValue.getUnitView().setText(null);
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(mHeartRateFormatter.format(0, null));
    }

    @Override
    public String getName() {
        return "avg-HR";
    }
}
