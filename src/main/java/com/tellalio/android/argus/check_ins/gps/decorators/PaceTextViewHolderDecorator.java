/*
 * Shows the current pace next to a "per distance" unit label. The pace comes from the most recent
 * step-counter detail. Setup matches the other unit-aware decorators: decorate builds a pace
 * formatter and either fills the view now or calls retrievedProfile and waits for onUserRetrieved.
 * Each update formats the last detail's speed and hides the unit label when the result is the
 * infinity sign.
 */
package com.tellalio.android.argus.check_ins.gps.decorators;

import android.content.Context;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.gps.DetailedViewDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.ShortPaceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.SpeedFormatter;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UnitsUtils;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public class PaceTextViewHolderDecorator extends DetailedViewDecorator
{
    /**
     * This is the placeholder until the first detail arrives. It is also the text that hides the
     * unit label when the formatter produces it.
     */
    private static final String INFINITY_CHARACTER = "\u221E";

    private Context context;
    private DetailedValue detailedValue;
    protected SpeedFormatter mSpeedFormatter;
    private UnitsType mUnitsType;

    @Override
    public void decorate(Context context, DetailedValue detailedValue, UnitsType unitsType) {
        this.context = context;
        this.detailedValue = detailedValue;
        // The units come first in this constructor, unlike ShortSpeedFormatter, which takes the
        // flag first.
        mSpeedFormatter = new ShortPaceFormatter(unitsType, false);
        if (unitsType != null) {
            setDetailedValue(unitsType);
        } else {
            retrievedProfile();
        }
    }

    @Override
    public void onNewMotionProcessorStepCounterDetails(DetailedValue view, double steps, MotionProcessorStepCounterDetail[] details,
            ICheckIn checkIn) {
        // Only the newest detail counts. With three details, index 2 is used. A null or empty
        // array leaves detail null, and the view keeps its previous text.
        MotionProcessorStepCounterDetail detail = null;
        if (details != null && details.length > 0) {
            detail = details[details.length - 1];
        }
        if (detail != null) {
            if (mSpeedFormatter != null) {
                // The detail's speed is passed through unchanged; any conversion to pace happens
                // inside the formatter.
                final CharSequence text = mSpeedFormatter.format(detail.getSpeed(), null);
                view.setValueText(text);
                // When the text is the infinity sign, the unit label is set to GONE. Any other
                // pace text makes it visible again.
                view.getUnitView().setVisibility(INFINITY_CHARACTER.equals(text.toString()) ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public String getName() {
        return "pace";
    }

    @Override
    public void onUserRetrieved(UserProfile userProfile) {
        mUnitsType = userProfile.getUnitsOrDefault();
        // The formatter is rebuilt with the profile's units so that later paces use those units.
        mSpeedFormatter = new ShortPaceFormatter(mUnitsType, false);
        setDetailedValue(mUnitsType);
    }

    private void setDetailedValue(UnitsType unitsType){
        // The unit label is "/" followed by the long distance unit for these units. It is built
        // with the application context from AppContextProvider, while the caption below uses the
        // context stored by decorate.
        detailedValue.getUnitView().setText("/" + UnitsUtils.getLongDistanceUnit(AppContextProvider.getContext(), unitsType));
        // The caption comes from a string resource rather than GpsTagElementFactory, so it does
        // not vary with the units type.
        detailedValue.getDescriptionView().setText(TextUtils.capitalise(context.getText(R.string.timeline_hexagon_subtitle_pace).toString()));
        detailedValue.setValueText(INFINITY_CHARACTER);
    }

}
