/*
 * Shows the check-in's average pace in a DetailedValue view, formatted in the user's units.
 * decorate stores the view and builds a ShortPaceFormatter from the given units. With null units
 * it calls retrievedProfile(), and onUserRetrieved later rebuilds the formatter from the profile's
 * units, or their default, before labelling. Each update passes the "averageSpeed" property
 * through the pace formatter.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortPaceFormatter;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class AveragePaceTextViewHolderDecorator extends DetailedViewDecorator {
    private DetailedValue detailedValue;
    /**
     * Rebuilt whenever units become known, so the unit label and every value use the same units.
     */
    ShortPaceFormatter mShortPaceFormatter;

    @Override
    public void decorate(Context context, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        detailedValue = detailedValueText;

        // Created before the null check, so the field is assigned on both paths.
        mShortPaceFormatter = new ShortPaceFormatter(userUnitsPreference, false);
        if(userUnitsPreference == null){
            retrievedProfile();
        }
        else {
            setDetailedValue(userUnitsPreference);
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedView, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        final Double mAverageSpeed = checkIn.getPropertyAsDouble("averageSpeed");
        if (mAverageSpeed != null) {
            // Guards against updates that arrive before decorate has created the formatter.
            if (mShortPaceFormatter != null) {
                detailedView.setValueText(mShortPaceFormatter.format(mAverageSpeed, null));
            }
        }
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        final UnitsType unitsType = userProfile.getUnitsOrDefault();
        mShortPaceFormatter = new ShortPaceFormatter(unitsType, false);
        setDetailedValue(unitsType);
    }

    private void setDetailedValue(UnitsType unitsType){
        // The unit text comes from the current formatter rather than UnitsUtils, so label and
        // values agree. The placeholder is the formatter's output for 2d.
        detailedValue.getUnitView().setText(mShortPaceFormatter.getUnit());
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(mShortPaceFormatter.format(2d, null));
    }

    @Override
    public String getName() {
        return "avg-pace";
    }
}
