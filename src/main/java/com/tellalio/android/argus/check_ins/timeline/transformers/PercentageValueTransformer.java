/*
 * Builds timeline entries for check-ins whose value is a percentage. First an optional photo entry
 * is added, then always one title/subtitle entry. The title is the value formatted by the
 * percentage formatter with upper-casing. The subtitle is the matching activity definition's short
 * title or, failing a match, the upper-cased check-in type. The stored units type is not used in
 * the output.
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
import com.tellalio.android.argus.check_ins.timeline.formatters.PercentageFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

/**
 * Creates simple timeline object for percentages.
 */
public class PercentageValueTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    private PercentageFormatter mPercentageFormatter = new PercentageFormatter();

    public PercentageValueTransformer() {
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
        // Adding the photo first keeps it ahead of the value entry; a missing photo only skips
        // this step and never blocks the value entry.
        PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);
        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        final double value = checkIn.getValue();
        // The raw value is passed through unchanged, so whatever scale the formatter expects
        // (fraction or whole percent) must match what the check-in stores.
        final CharSequence title = mPercentageFormatter.format(value, UpperCaseDecorator.INSTANCE);
        
        final ActivityDefinitionsProvider definitionsProvider = ActivityDefinitionsProvider.getInstance();
        // Definitions are keyed by type and subtype together, so the same type with a different
        // subtype can match a different definition or none.
        final ActivityDefinition definition = definitionsProvider.getActivityForType(checkIn.getType(), checkIn.getSubtype());
        
        final CharSequence subtitle;
        if (definition != null) {
            subtitle = definition.getShortTitle();
        }
        else {
            // Fallback when no definition exists; the subtype is not used here, unlike the lookup
            // above.
            subtitle = UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        }
        
        timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn, title, subtitle));
    }
}
