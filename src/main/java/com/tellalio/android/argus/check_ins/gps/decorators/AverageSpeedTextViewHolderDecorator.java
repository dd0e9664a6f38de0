/*
 * Shows the check-in's average speed in a DetailedValue view under a long speed unit label.
 * decorate keeps the context and view, builds a ShortSpeedFormatter, and labels at once when units
 * are given. Otherwise it calls retrievedProfile(), and onUserRetrieved rebuilds the formatter and
 * labels from the profile's units. The value reads as the infinity sign until an update arrives,
 * and updates hide the unit label whenever the formatted speed is that sign.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;
import android.view.View;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class AverageSpeedTextViewHolderDecorator extends DetailedViewDecorator {
    /**
     * Used both as the initial value and as the text that hides the unit label.
     */
    private static final String INFINITY_CHARACTER = "\u221e";
    /**
     * Kept for setDetailedValue, which needs it to look up the localised speed unit.
     */
    private Context context;
    private DetailedValue detailedValue;
    protected ShortSpeedFormatter mSpeedFormatter;

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        context = ctx;
        detailedValue = detailedValueText;
        mSpeedFormatter = new ShortSpeedFormatter(false, userUnitsPreference);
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
            final CharSequence speed = mSpeedFormatter.format(mAverageSpeed, null);
            detailedView.setValueText(speed);
            // Example: formatted text equal to the infinity sign sets the unit view to GONE, and
            // any other text, such as "12.5", makes it VISIBLE again. The label never sits beside
            // the infinity sign.
            detailedView.getUnitView().setVisibility(INFINITY_CHARACTER.equals(speed.toString()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        final UnitsType unitsType = userProfile.getUnitsOrDefault();
        mSpeedFormatter = new ShortSpeedFormatter(false, unitsType);
        setDetailedValue(unitsType);
    }

    private void setDetailedValue(UnitsType unitsType){
        // Requires decorate to have stored both context and view. Each call resets the value to
        // the infinity sign.
        detailedValue.getUnitView().setText(UnitsUtils.getLongSpeedUnit(context, unitsType));
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(INFINITY_CHARACTER);
    }

    @Override
    public String getName() {
        return "avg-speed";
    }
}
