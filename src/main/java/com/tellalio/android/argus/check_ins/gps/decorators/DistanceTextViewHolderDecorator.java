/*
 * Shows cumulative distance from the latest step counter detail, formatted by a
 * DynamicDistanceFormatter in the user's units. decorate keeps the context and view and builds the
 * formatter. With known units it labels at once; otherwise it calls retrievedProfile(), and
 * onUserRetrieved rebuilds the formatter from the profile's units and labels then. The description
 * comes from a string resource rather than the factory, so getName() plays no part in labelling
 * here.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class DistanceTextViewHolderDecorator extends DetailedViewDecorator {

    private Context context;
    private UnitsType mUnitsType;
    private DetailedValue detailedValue;

    /**
     * Replaced whenever units become known, so the unit label and the values stay in the same
     * units.
     */
    protected DistanceFormatter mDistanceFormatter;

    @Override
    public void decorate(Context ctx, DetailedValue detailedValueText, UnitsType userUnitsPreference) {
        context = ctx;
        detailedValue = detailedValueText;
        mDistanceFormatter = new DynamicDistanceFormatter(userUnitsPreference, false);
        if(userUnitsPreference == null){
            retrievedProfile();
        }
        else {
            setDetailedValue(userUnitsPreference);
        }
    }

    private void setDetailedValue(UnitsType unitsType){
        // Needs the context stored by decorate for both the long distance unit and the description
        // resource. The value starts as the formatter's output for 0.
        detailedValue.getUnitView().setText(UnitsUtils.getLongDistanceUnit(context, unitsType));
        detailedValue.getDescriptionView().setText(TextUtils.capitalise(context.getText(R.string.timeline_hexagon_subtitle_distance).toString()));
        detailedValue.setValueText(mDistanceFormatter.format(0d, null));
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue detailedView, double speedMeterPerSecond, MotionProcessorStepCounterDetail[] motionProcessorStepCounterDetails, ICheckIn checkIn) {
        // Only the last detail is read, because the figure shown is its cumulative distance. A
        // null or empty array leaves the shown distance unchanged.
        final MotionProcessorStepCounterDetail mLastMotionProcessorStepCounterDetail = (motionProcessorStepCounterDetails != null && motionProcessorStepCounterDetails.length > 0) ? motionProcessorStepCounterDetails[motionProcessorStepCounterDetails.length - 1] : null;
        checkIn.getPropertyAsDouble("averageSpeed");

        if (mLastMotionProcessorStepCounterDetail != null) {
            // Skips the update if no formatter has been created yet.
            if (mDistanceFormatter != null) {
                detailedView.setValueText(mDistanceFormatter.format(mLastMotionProcessorStepCounterDetail.getCumulativeDistance(), null));
            }
        }
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        mUnitsType = userProfile.getUnitsOrDefault();
        // Rebuilt before setDetailedValue runs, because setDetailedValue formats the zero
        // placeholder with this formatter.
        mDistanceFormatter = new DynamicDistanceFormatter(mUnitsType, false);
        setDetailedValue(mUnitsType);
    }

    @Override
    public String getName() {
        return "distance2";
    }
}
