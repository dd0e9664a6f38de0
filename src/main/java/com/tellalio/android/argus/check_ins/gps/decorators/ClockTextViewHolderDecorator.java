/*
 * Turns a DetailedValue view into a clock. decorate sets fixed labels, and each update ignores the
 * step details and the check-in and shows the current time of day. Units and the profile play no
 * part, so onUserRetrieved is empty.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

import java.text.DateFormat;
import java.util.Date;

public class ClockTextViewHolderDecorator extends DetailedViewDecorator {

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        detailedValueText.getUnitView().setText(null);
        // The description is the capitalised key from getName(), not a string resource.
        detailedValueText.getDescriptionView().setText(TextUtils.capitalise(getName()));
        detailedValueText.setValueText("0");
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn c) {
        final DateFormat mDateFormatter;

        //each update shows the current time of day
        mDateFormatter = DateUtils.getSimpleLocaleHourWithTimeZoneFormat(detailedValue.getContext());
        // The formatter is fetched again from the view's own context on every update rather than
        // cached in a field. new Date() stamps the moment of the call, so the clock only advances
        // when updates arrive.
        detailedValue.setValueText(mDateFormatter.format(new Date()));
    }

    @Override
    public String getName() {
        return "clock";
    }
    @Override
    public void onUserRetrieved(UserProfile userProfile) {}
}
