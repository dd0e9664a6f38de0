/*
 * Turns a temperature check-in into an optional photo entry followed by one title/subtitle entry.
 * The title is the value written by a precise temperature formatter in the current units. The
 * subtitle is the matching activity definition's short title, or the upper-cased type when no
 * definition matches. Calling setUnitsType changes both the stored units and the units the
 * formatter writes.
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
import com.tellalio.android.argus.check_ins.timeline.formatters.TemperatureFormatter;
import com.tellalio.android.argus.check_ins.timeline.objects.PhotoTimelineObject;
import com.tellalio.android.argus.check_ins.timeline.objects.TitleSubtitleTimelineObject;

import java.util.List;

public class TemperatureTransformer implements TimelineObjectsFactory.TransformingFactory {

    private UnitsType mUnitsType;

    private PhotoTimelineObjectCreator mPhotoTimelineObjectCreator = new PhotoTimelineObjectCreator();

    /**
     * Starts with the default units, so values formatted before setUnitsType is called use the
     * default, while getUnitsType still returns null.
     */
    private TemperatureFormatter mTemperatureFormatter = new TemperatureFormatter(
            UnitsType.DEFAULT);

    public TemperatureTransformer() {
        // Precise formatting is switched on once here and applies to every title this instance
        // formats.
        mTemperatureFormatter.setPreciseFormat(true);
    }

    @Override
    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
        // The formatter must be updated along with the field; otherwise getUnitsType would report
        // one unit while titles were written in another.
        mTemperatureFormatter.setUnitsType(unitsType);
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void createTimelineObjects(ICheckIn checkIn, List<TimelineObject> timelineObjects) {
        final PhotoTimelineObject photoTimeLineObject = mPhotoTimelineObjectCreator.createPhotoTimelineObjectIfPossible(checkIn);

        if (photoTimeLineObject != null)
            timelineObjects.add(photoTimeLineObject);
        
        final double value = checkIn.getValue();
        // A null decorator is passed, so the temperature text keeps the formatter's own casing.
        final CharSequence title = mTemperatureFormatter.format(value, null);
        
        final ActivityDefinitionsProvider definitionsProvider = ActivityDefinitionsProvider.getInstance();
        final ActivityDefinition definition = definitionsProvider.getActivityForType(checkIn.getType(), checkIn.getSubtype());
        
        final CharSequence subtitle;
        if (definition != null) {
            subtitle = definition.getShortTitle();
        }
        else {
            // Fallback subtitle used only when no definition matches the type and subtype.
            subtitle = UpperCaseDecorator.INSTANCE.decorate(checkIn.getType());
        }
        
        timelineObjects.add(new TitleSubtitleTimelineObject("", "", checkIn, title, subtitle));
    }
}
