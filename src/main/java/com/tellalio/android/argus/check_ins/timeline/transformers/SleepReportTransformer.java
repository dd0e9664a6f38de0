/*
 * Turns a sleep check-in into an optional photo entry followed by one title/subtitle entry. The
 * title is a duration in hours, formatted from the check-in's duration field when present or from
 * its plain value otherwise. The subtitle is the matching activity definition's short title, or
 * the upper-cased type when no definition matches. The units type is stored and returned only.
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
import com.tellalio.android.argus.check_ins.timeline.formatters.HoursDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.TimeFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class SleepReportTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    /**
     * Held through the general TimeFormatter type; the hours-based implementation decides how the
     * number is written.
     */
    private TimeFormatter mDurationFormatter = new HoursDurationFormatter();

    public SleepReportTransformer() {
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        // The dedicated duration field wins over the generic value; for example, a duration of
        // 28800 with a value of 7 formats 28800, and only a null duration makes the value 7 the
        // input.
        final double value = checkIn.getDuration() != null ? checkIn.getDuration().doubleValue() :
                checkIn.getValue();
        // A null decorator is passed, so unlike the value-based transformers the duration text is
        // not upper-cased here.
        final CharSequence title = mDurationFormatter.format(value, null);
        
        final ActivityDefinitionsProvider definitionsProvider = ActivityDefinitionsProvider.getInstance();
        final ActivityDefinition definition = definitionsProvider.getActivityForType(checkIn.getType(), checkIn.getSubtype());
        
        final CharSequence subtitle;
        if (definition != null) {
            subtitle = definition.getShortTitle();
        }
        else {
            // Only reached when the provider has no definition for this type and subtype pair.
            subtitle = UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        }
        
        timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn, title, subtitle));
    }
}
