/*
 * Turns a heart-rate check-in into timeline entries: an optional photo entry, then always a
 * title/subtitle entry. The title is the check-in's numeric value run through the heart-rate
 * formatter with upper-casing. The subtitle comes from the activity definition matched by type and
 * subtype, or falls back to the upper-cased type. The units type is stored but does not affect the
 * output.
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
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class HeartRateTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    private HeartRateFormatter mHeartRateFormatter = new HeartRateFormatter();

    public HeartRateTransformer() {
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
        // The photo entry, when present, is added before the value entry, so callers see it first
        // in the list.
        PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        final double value = checkIn.getValue();
        // The upper-case decorator is passed to the formatter, so any text it produces, such as a
        // unit label, comes out capitalised.
        final CharSequence title = mHeartRateFormatter.format(value, UpperCaseDecorator.INSTANCE);
        
        // The shared provider is looked up for every check-in; a null definition means no activity
        // matches this type and subtype pair.
        final ActivityDefinitionsProvider definitionsProvider = ActivityDefinitionsProvider.getInstance();
        final ActivityDefinition definition = definitionsProvider.getActivityForType(checkIn.getType(), checkIn.getSubtype());
        
        final CharSequence subtitle;
        if (definition != null) {
            subtitle = definition.getShortTitle();
        }
        else {
            // Used when no definition matches, so the entry still shows which kind of check-in it
            // is.
            subtitle = UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        }
        
        timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn, title, subtitle));
    }
}
