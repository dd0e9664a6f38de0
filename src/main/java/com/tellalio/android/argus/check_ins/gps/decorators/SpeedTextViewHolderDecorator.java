/*
 * Shows the current speed from the newest step-counter detail, next to a speed unit label.
 * decorate builds a formatter and either fills the unit, caption and a "0.00" placeholder for the
 * given units, or calls retrievedProfile so onUserRetrieved can do the same with the profile's
 * units. Updates format the last detail's speed; this class never changes the unit label's
 * visibility.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.gps.GpsTagElementFactory;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortSpeedFormatter;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class SpeedTextViewHolderDecorator extends DetailedViewDecorator
{
    /**
     * Despite its name, this holds "0.00", the placeholder shown until the first update. It is
     * never compared with formatted text.
     */
    private static final String INFINITY_CHARACTER = "0.00";
    private Context context;
    private DetailedValue detailedValue;
    protected ShortSpeedFormatter mSpeedFormatter;
    private UnitsType mUnitsType;

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {
        this.context = context;
        this.detailedValue = detailedValue;
        // The formatter is built even when unitsType is null; onUserRetrieved then replaces it.
        mSpeedFormatter = new ShortSpeedFormatter(false, unitsType);
        if (unitsType != null) {
            setDetailedValue(unitsType);
        } else {
            retrievedProfile();
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue view, double steps, MotionProcessorStepCounterDetail[] details,
            ICheckIn checkIn) {
        // The last detail is taken, as in the pace decorator. A null or empty array leaves the
        // shown value unchanged.
        MotionProcessorStepCounterDetail detail = null;
        if (details != null && details.length > 0) {
            detail = details[details.length - 1];
        }
        if (detail != null) {
            if (mSpeedFormatter != null) {
                view.setValueText(mSpeedFormatter.format(detail.getSpeed(), null));
            }
        }
    }

    @Override
    public String getName() {
        return "speed";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        mUnitsType = userProfile.getUnitsOrDefault();
        // This replaces the formatter from decorate, which may have been built with null units.
        mSpeedFormatter = new ShortSpeedFormatter(false, mUnitsType);
        setDetailedValue(mUnitsType);
    }

    private void setDetailedValue(UnitsType unitsType){
        detailedValue.getUnitView().setText(UnitsUtils.getLongSpeedUnit(context, unitsType));
        // The caption is the factory element stored under "speed" for these units, so getName and
        // the factory keys must agree.
        detailedValue.getDescriptionView().setText(GpsTagElementFactory.getInstance(unitsType).getElement(getName()).getDescription());
        detailedValue.setValueText(INFINITY_CHARACTER);
    }

}
