/*
 * Shows a check-in's maximum speed next to a speed unit label. decorate keeps the context and view
 * and builds a formatter for the given units. With units it fills the unit, caption and an
 * infinity placeholder at once; with null units it calls retrievedProfile, and onUserRetrieved
 * later rebuilds the formatter for the profile's units and fills the view. Updates format the
 * "maxSpeed" property and hide the unit label whenever the formatted text is the infinity sign.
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

public class MaxSpeedTextViewHolderDecorator extends DetailedViewDecorator
{
    /**
     * This is the placeholder value until a max speed arrives. It is also compared with the
     * formatted text to decide whether the unit label is shown.
     */
    private static final String INFINITY_CHARACTER = "\u221E";

    private Context context;
    private DetailedValue detailedValue;
    protected ShortSpeedFormatter mSpeedFormatter;
    private UnitsType mUnitsType;

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {

        this.context = context;
        this.detailedValue = detailedValue;
        // The formatter is built even when unitsType is null; in that case onUserRetrieved later
        // replaces it with one built for the profile's units.
        mSpeedFormatter = new ShortSpeedFormatter(false, unitsType);
        if (unitsType != null) {
            setDetailedValue(unitsType);
        } else {
            retrievedProfile();
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue view, double steps, MotionProcessorStepCounterDetail[] detail, ICheckIn checkIn) {
        // The property is read twice, with this null check guarding the unboxing below. When the
        // property is absent, the previous text stays.
        if (checkIn.getPropertyAsDouble("maxSpeed") != null) {

            double speed = checkIn.getPropertyAsDouble("maxSpeed");
            if (mSpeedFormatter != null) {
                final CharSequence text = mSpeedFormatter.format(speed, null);
                view.setValueText(text);
                // When the formatter returns the infinity sign, the unit label is set to GONE so
                // the sign stands alone. Any other text makes the label visible again.
                view.getUnitView().setVisibility(INFINITY_CHARACTER.equals(text.toString()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public String getName() {
        return "max-speed";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        mUnitsType = userProfile.getUnitsOrDefault();
        // The formatter is rebuilt so that later updates use the profile's units rather than those
        // passed to decorate.
        mSpeedFormatter = new ShortSpeedFormatter(false, mUnitsType);
        setDetailedValue(mUnitsType);

    }

    private void setDetailedValue(UnitsType unitsType){
        // This uses the context stored by decorate, so setDetailedValue only works after decorate
        // has run.
        detailedValue.getUnitView().setText(UnitsUtils.getLongSpeedUnit(context, unitsType));
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(INFINITY_CHARACTER);
    }

}
