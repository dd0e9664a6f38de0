/*
 * Turns a step-count check-in into an optional photo entry followed by one entry that shows the
 * step count as its title over a background icon. The icon is chosen from the check-in's client
 * id, and the generic icon also gets a localised daily-steps subtitle. The subtitle string is read
 * from app resources when an instance is created. The stored units type plays no part in the
 * output.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleBackgroundIconTimelineObject;
import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.List;

/**
 * Composes steps timeline objects.
 */
public class StepsTransformer implements TimelineObjectsFactory.TransformingFactory {
    
    /**
     * These three client ids are compared against the check-in's client id to pick a
     * source-specific background icon; any other id gets the generic steps icon.
     */
    private static final String CLIENT_ID_FITBIT = "_import.connect.fitbit";
    
    private static final String CLIENT_ID_SHINE = "_import.connect.misfit";

    private static final String CLIENT_ID_UP = "_import.connect.jawbone";

    private UnitsType mUnitsType;

    /**
     * Resolved once per instance from the application context, so AppContextProvider must already
     * return a context before a StepsTransformer is constructed.
     */
    private final String mDailyStepsSubtitle = AppContextProvider.getContext().getResources().getString(
            R.string.timeline_hexagon_subtitle_daily_steps);

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    public StepsTransformer() {
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    protected int getBackgroundIconId(ICheckIn checkIn) {
        final String clientId = checkIn.getClientId();                
        // The ids are tested in order, with the generic steps icon as the default for any other or
        // null client id; equals is called on the constant, so a null id is fine.
        return CLIENT_ID_FITBIT.equals(clientId) ? R.drawable.steps_by_fitbit : 
            CLIENT_ID_UP.equals(clientId) ? R.drawable.steps_by_up : 
            CLIENT_ID_SHINE.equals(clientId) ? R.drawable.steps_by_shine : 
                R.drawable.steps;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        final PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        
        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        // The dedicated step count wins over the generic value; the fallback cast truncates toward
        // zero, so a value of 1234.9 gives 1234.
        final int steps = checkIn.getSteps() != null ? checkIn.getSteps().intValue() : (int)checkIn.getValue();
        // Negative counts are clamped, so -5 displays as 0 and the title is never negative.
        final int stepsSafe = Math.max(steps, 0);
        
        final int backgroundIconId = getBackgroundIconId(checkIn);
        // Only the generic icon gets the daily-steps subtitle; a source-specific icon gets a null
        // subtitle, so the equality check must stay in step with getBackgroundIconId.
        final String subtitle = backgroundIconId == R.drawable.steps ? mDailyStepsSubtitle : null;
        
        timelineObjects.add(new TitleSubtitleBackgroundIconTimelineObject("", "", checkIn, 
                String.valueOf(stepsSafe), subtitle, backgroundIconId));
    }

}
