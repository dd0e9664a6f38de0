/*
 * Shows a check-in's active duration in one DetailedValue. decorate clears the unit label, sets a
 * capitalised duration caption from a string resource, and shows a zero placeholder. Each
 * step-counter update then replaces the value with the check-in's active duration. Nothing here
 * depends on the units type, so onUserRetrieved has nothing to do.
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

/**
 * Displays the active duration in the full format.
 *
 */
public class FullDurationTextViewHolderDecor extends DetailedViewDecorator
{

    /**
     * The same formatter instance renders both the placeholder in decorate and every later update,
     * so the placeholder and live values share one format.
     */
    private final DurationFormatter mDurationFormatter = new DurationFormatter(true);

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {

        detailedValue.getUnitView().setText(null);
        detailedValue.getDescriptionView().setText(TextUtils.capitalise(context.getText(R.string.timeline_hexagon_subtitle_duration).toString()));
        // The placeholder is the formatter's output for zero, so it matches what an update shows
        // for a check-in with no active duration.
        detailedValue.setValueText(mDurationFormatter.format(0d, null));
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue view, double steps, MotionProcessorStepCounterDetail[] detail, ICheckIn checkIn) {
        // A missing active duration falls back to zero instead of failing when unboxed. The getter
        // is called twice, once for the null check and once for the value.
        double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration().doubleValue() : 0;
        view.setValueText(mDurationFormatter.format(duration, null));
    }

    @Override
    public String getName() {
        // This name is this decorator's identifier.
        return "argus-gps-duration-full";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        // do nothing: doesn't depend on UnitsType
    }

}
