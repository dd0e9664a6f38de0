/*
 * Turns a workout log check-in into timeline rows. If a photo row can be built, it is added first.
 * Then comes a text row with a background icon, titled by the check-in's "workout_name" property.
 * The icon id comes from an overridable hook, so subclasses can vary the icon while the rest of
 * the row building stays the same. The units type is only stored and returned, and does not affect
 * the rows produced.
 */
package com.tellalio.android.argus.check_ins.timeline.transformers;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.TimelineObject;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.timeline.PhotoTimelineObjectCreator;
import com.tellalio.android.argus.check_ins.timeline.TimelineObjectsFactory;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TextWithBackgroundIconTimelineObject;

import java.util.List;

public class WorkoutLogTransformer implements TimelineObjectsFactory.TransformingFactory {
    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    private DurationFormatter mDurationFormatter = new DurationFormatter();

    @Override
    public void setUnitsType(UnitsType unitsType) {
        // Units are kept only so callers can read them back through getUnitsType.
        mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> output) {
        // The photo row, when present, is placed ahead of the workout row in the output.
        PhotoTimelineObject photoTimelineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimelineObject != null) {
            output.add(photoTimelineObject);
        }

        Double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
        if (duration == null && checkIn.getStart() != null && checkIn.getEnd() != null) {
            duration = (checkIn.getEnd() - checkIn.getStart()) / 1000.0;
        }

        // The row's text comes straight from the "workout_name" property as a string.
        String title = checkIn.getPropertyAsString("workout_name");

        ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(checkIn.getType(), checkIn.getSubtype());
        CharSequence subTitle = activityDefinition != null ? activityDefinition.getShortTitle() :
                UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());

        // The background icon id is obtained per check-in, so an overriding subclass can choose it
        // from the check-in's data.
        TextWithBackgroundIconTimelineObject timelineObject = new TextWithBackgroundIconTimelineObject(
                "",
                "",
                checkIn,
                title,
                getBackgroundIconId(checkIn));
        output.add(timelineObject);
    }

    /**
     * Hook for subclasses to supply an icon id for the row. The base implementation always returns
     * 0.
     */
    protected int getBackgroundIconId(ICheckIn checkIn) {
        return 0;
    }
}
