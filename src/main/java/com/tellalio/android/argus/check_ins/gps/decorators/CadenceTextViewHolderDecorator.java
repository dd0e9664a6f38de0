/*
 * Shows step cadence from the step counter details. Its labels come from string resources and do
 * not depend on units or the user profile, so onUserRetrieved does nothing.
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

public class CadenceTextViewHolderDecorator extends DetailedViewDecorator {

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        // Labels are set once here, and the unitsType argument is ignored.
        detailedValueText.getUnitView().setText(ctx.getString(R.string.unit_steps_per_minute));
        detailedValueText.getDescriptionView().setText(TextUtils.capitalise(ctx.getText(R.string.timeline_hexagon_subtitle_cadence).toString()));
        // Shows "0" until the first detail arrives.
        detailedValueText.setValueText("0");
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        // Reads only the newest detail, the array's last element. A null or empty array yields
        // null and leaves the shown value unchanged.
        final MotionProcessorStepCounterDetail mLastMotionProcessorStepCounterDetail = (motionProcessorStepCounterDetails != null && motionProcessorStepCounterDetails.length > 0) ? motionProcessorStepCounterDetails[motionProcessorStepCounterDetails.length - 1] : null;

        if (mLastMotionProcessorStepCounterDetail != null) {
            // The int cast truncates rather than rounds, so 171.8 steps per minute shows as "171".
            detailedValue.setValueText(String.valueOf((int) mLastMotionProcessorStepCounterDetail.getStepsPerMinute()));
        }
    }

    @Override
    public String getName() {
        return "cadence";
    }
    @Override
    public void onUserRetrieved(UserProfile userProfile) {}
}
