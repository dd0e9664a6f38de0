/*
 * Shows the check-in's active duration through a DurationFormatter. Its labels come from string
 * resources and are set once in decorate, so units and the profile go unused and onUserRetrieved
 * is empty.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class DurationTextViewHolderDecor extends DetailedViewDecorator {

    /**
     * Created only in decorate, so decorate must run before the first update.
     */
    private DurationFormatter mDurationFormatter;
    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        // Created on every decorate call, so a reused view gets a fresh formatter.
        mDurationFormatter = new DurationFormatter(false);
        detailedValueText.getUnitView().setText(null);
        detailedValueText.getDescriptionView().setText(TextUtils.capitalise(ctx.getText(R.string.timeline_hexagon_subtitle_duration).toString()));
        detailedValueText.setValueText(mDurationFormatter.format(0d, null));
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedValue, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        // A null active duration falls back to 0, so the view shows the formatted zero rather than
        // keeping an older value.
        double mSecondsComingTime = 0;
        if(checkIn.getActiveDuration() != null) {
            mSecondsComingTime = checkIn.getActiveDuration().doubleValue();
        }

        // Always writes, even when the duration is missing, unlike the decorators that skip on a
        // null property.
        detailedValue.setValueText(mDurationFormatter.format(mSecondsComingTime, null));
    }

    @Override
    public String getName() {
        return "duration";
    }
    @Override
    public void onUserRetrieved(UserProfile userProfile) {}
}
